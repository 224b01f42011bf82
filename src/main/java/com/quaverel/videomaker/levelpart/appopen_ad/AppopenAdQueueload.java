/*
 * Keeps an ordered queue of app-open ads for one placement, tries them one at a time until one
 * loads, and then shows that ad once. The constructor builds the queue from the placement's id
 * list. loadAd walks the queue by index, and each load failure calls loadAd again to try the next
 * entry. Once an ad has been shown, the instance is spent. For the "base_appopenad" placement, a
 * spent or unstarted instance is replaced on ArtCutPasterApp by a fresh one that starts loading,
 * and onAdClosed does the same replacement.
 */
package com.quaverel.videomaker.levelpart.appopen_ad;

import android.app.Activity;
import android.content.Context;

import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.miribex.levelad.LevelAdIdsBuild;

import java.util.ArrayList;
import java.util.List;

public class AppopenAdQueueload implements AppopenAd.onAdLoadListener, AppopenAd.onAdShowListener {

    /**
     * The ad currently loading or loaded; loadAd disposes it and replaces it each time it moves to
     * the next queue entry.
     */
    private AppopenAd cAppopenAd;
    private List<AppopenAd> partAdList = new ArrayList<>();
    private String partname;
    /**
     * Index of the next queue entry to try; it only grows, so each entry is tried at most once per
     * instance.
     */
    private int loadindex = 0;
    private boolean isLoaded = false;
    private boolean isLoading = false;
    /**
     * Set when showAd hands the ad over; after that, this instance neither loads nor shows again.
     */
    private boolean isInterstitialAdShowed;
    private Activity activity;
    private Context mContext;

    public static String showPosition = "";

    private loadSuccessListener loadSuccessListener;

    public AppopenAdQueueload(String appopenpos, Context context) {
        this.partname = appopenpos;
        this.mContext = context;

        setupPartADlist();
    }

    /**
     * Rebuilds the shared app-wide instance for "base_appopenad" so that a new ad loads for the
     * next show. The context is read first because the old instance is discarded on the next line.
     */
    public static void onAdClosed() {
        Context context = ArtCutPasterApp.appopenAdQueueload.getmContext();
        ArtCutPasterApp.appopenAdQueueload = new AppopenAdQueueload("base_appopenad", context);
        ArtCutPasterApp.appopenAdQueueload.loadAd();
    }

    private void setupPartADlist() {
        isInterstitialAdShowed = false;

        LevelAdIdsBuild buildPart = LevelAdIdsBuild.creatLevelAdisBuild(mContext, partname);
        List<LevelAdIdsBuild.IdsInfo> list = buildPart.getIdlist();
        // A null or empty id list leaves the queue empty, and loadAd then returns at once.
        if (list == null || list.size() <= 0) {
            return;
        }
        for (LevelAdIdsBuild.IdsInfo info : list) {
            String adtype = info.getAdtype();
            String id = info.getId();
            AppopenAd ad = AppopenAdCreator.creatAd(mContext, adtype, id);
            // Entries that refuse loading are dropped, so the queue keeps the id list's order but
            // holds only ads that allowed loading when it was built.
            if (ad.allowedLoad()) {
                partAdList.add(ad);
            }
        }
    }

    /**
     * Performs the same checks as showAd, without side effects: true only when nothing has been
     * shown yet, an ad has loaded and an ad is held.
     */
    public boolean canShow() {
        // "Initing" means loading has not started: it is neither in progress nor finished.
        boolean isIniting = !isLoading() && !isLoaded();
        // The base queue is never shown once used up or before loading has started
        if (isInterstitialAdShowed || isIniting) {
            if (partname.equals("base_appopenad")) {
                return false;
            }
        }
        if (isInterstitialAdShowed) {
            return false;
        }
        if (!isLoaded) {
            return false;
        }
        return cAppopenAd != null;
    }

    public void dispose() {
        for (AppopenAd appopenAd : partAdList) {
            if (appopenAd != null) {
                appopenAd.dispose();
            }
        }
    }

    public AppopenAd getCurLoadAd() {
        return cAppopenAd;
    }

    public List<AppopenAd> getPartAdList() {
        return partAdList;
    }

    public AppopenAd getcAppopenAd() {
        return cAppopenAd;
    }

    public Context getmContext() {
        return mContext;
    }

    public boolean isInterstitialAdShowed() {
        return isInterstitialAdShowed;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Example with three queued ads that all fail: the first call takes index 0, each loadFailed
     * call takes the next index, and after the third failure loadindex is 3, equal to the size, so
     * loading stops with isLoaded still false.
     */
    public void loadAd() {
        if (!AppopenAdConfig.checkUserType()) return;
        if (!AppopenAdConfig.checkShowTimes()) return;
        if (!AppopenAdConfig.checkMaxShowCount()) return;
        if (!AppopenAdConfig.checkLoadRateResult()) return;

        if (isInterstitialAdShowed) return;
        if (loadindex >= partAdList.size()) return;

        // The previous ad is detached before it is disposed, so a late callback from it cannot
        // advance the queue a second time.
        if (cAppopenAd != null) {
            cAppopenAd.setOnAdLoadListener(null);
            cAppopenAd.dispose();
        }

        cAppopenAd = this.partAdList.get(loadindex);
        // Incremented before the load starts, so a retry from loadFailed or the recursion below
        // picks the next entry.
        loadindex++;

        if (cAppopenAd.allowedLoad()) {
            cAppopenAd.setOnAdLoadListener(this);
            isLoading = true;
            cAppopenAd.loadAd();
            cAppopenAd.setupTimeOut();
        }else {
            // Skips an entry that no longer allows loading; the recursion ends when the index
            // reaches the queue size.
            loadAd();
        }
    }

    @Override
    public void loadFailed() {
        cAppopenAd.setOnAdLoadListener(null);
        isLoading = false;
        loadAd();
    }

    @Override
    public void loadSuccess() {
        // isLoaded stays true for the rest of this instance, and loadAd is not called again, so
        // the queue stops at this ad.
        cAppopenAd.setOnAdLoadListener(null);
        isLoaded = true;
        isLoading = false;

        if (loadSuccessListener != null) {
            loadSuccessListener.onloadSuccess();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLoadSuccessListener(AppopenAdQueueload.loadSuccessListener loadSuccessListener) {
        this.loadSuccessListener = loadSuccessListener;
    }

    /**
     * For the base placement, a spent or unstarted instance starts a new shared instance loading
     * instead of showing anything; other placements just return in those cases.
     */
    public void showAd() {
        boolean isIniting = !isLoading() && !isLoaded();
        if (isInterstitialAdShowed || isIniting) {
            if (partname.equals("base_appopenad")) {
                ArtCutPasterApp.appopenAdQueueload = new AppopenAdQueueload(partname, mContext);
                ArtCutPasterApp.appopenAdQueueload.loadAd();
                return;
            }
        }
        if (isInterstitialAdShowed) {
            return;
        }
        if (!isLoaded) {
            return;
        }
        if (cAppopenAd == null) {
            return;
        }
        if (isInterstitialAdShowed) return;
        if (!isLoaded) return;
        if (cAppopenAd != null) {
            cAppopenAd.setActivit(activity);
            cAppopenAd.showAd(AppopenAdQueueload.this);
            // Set right after the ad is handed over, because showSuccess and showFailed do
            // nothing, so no later callback changes this state.
            isInterstitialAdShowed = true;
        }
    }

    /**
     * Callback fired when an ad in the queue finishes loading.
     */
    public interface loadSuccessListener {
        void onloadSuccess();
    }

    @Override
    public void showSuccess() {
    }

    @Override
    public void showFailed() {
    }

}
