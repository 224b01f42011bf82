/*
 * Wraps one Google Mobile Ads interstitial unit as an IntAd. loadAd requests an ad, reports the
 * result to loadListener, and keeps the loaded ad for showAd with its dismissal routed to
 * InterstitalAdQueueload.onAdClosed. showAd either shows at once or, for ads served through a
 * Facebook mediation adapter, first opens ShowLoadingAdActivity and shows after its delay. Each
 * completed show records its time and today's count in IntAdConfig and sends analytics events
 * tagged with InterstitalAdQueueload.showPosition.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

public class IntAdPartAdmob extends IntAd {
    private Context mContext;
    private String pid;
    private InterstitialAd mAmInterstitialAd;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the object must
     * be created on a thread that has one.
     */
    private Handler handler = new Handler();

    public IntAdPartAdmob(Context context, String id) {
        mContext = context;
        pid = id;
        // initallow always returns true here, so every Admob entry is loadable.
        setAllowedLoad(initallow());

    }

    /**
     * Static setter for the private ad field that returns the same ad it stores.
     */
    public static InterstitialAd setInterstitialAd(IntAdPartAdmob intAdPartAdmob, InterstitialAd interstitialAd) {
        intAdPartAdmob.mAmInterstitialAd = interstitialAd;
        return interstitialAd;
    }

    @Override
    public int getTimeoutSeconds() {
        // Reads the timeout from the test-group settings under the same key getClassname returns.
        return LevelTestGroupUtils.getOverTime(mContext,"admob_int");
    }

    public boolean initallow() {
        return true;
    }


    @Override
    public void dispose() {
        if (mAmInterstitialAd != null) {
            mAmInterstitialAd = null;
        }
    }

    @Override
    public void loadAd() {
        if (!allowedLoad()) {
            return;
        }

        final AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous and the method returns before either callback, so the request
        // log and events below are sent first.
        InterstitialAd.load(mContext, pid, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d("partadmob", "intad_part_admob: loaded");
                        FbEvent.FirebaseAdEvent("int","admob","loaded");
                        setLoadSuccess(true);
                        if (loadListener != null) {
                            loadListener.loadSuccess();
                        }
                        // The ad is stored only after the listener has run, and showAd does
                        // nothing while this field is null.
                        mAmInterstitialAd = interstitialAd;
                        // Dismissal is the only callback that reaches the queue; the show-failure
                        // callback is empty and the shown callback only logs.
                        mAmInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("partadmob", "onAdClosed: ");
                                        InterstitalAdQueueload.onAdClosed();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.d("partadmob", "intad_part_admob: showed");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("partadmob", "intad_part_admob: loadError:" + loadAdError.getMessage());
                        // On failure only the flag and listener are updated and no new ad is
                        // stored.
                        setLoadFailed(true);
                        if (loadListener != null) {
                            loadListener.loadFailed();
                        }
                    }
                });
        Log.d("partadmob", "intad_part_admob: request");
        FbEvent.adLoadPointEvent("08", "");
        FbEvent.FirebaseAdEvent("int","admob","request");
    }

    @Override
    public void setOnIntAdLoadListener(onIntAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void showAd(onIntAdShowListener showListener) {

        // Without a loaded ad nothing is shown and no show is counted.
        if (mAmInterstitialAd != null) {
            // Facebook-mediated ads get a cover screen first. ShowLoadingAdActivity is started
            // from the application context, which needs FLAG_ACTIVITY_NEW_TASK, and the ad is
            // shown after ShowLoadingAdActivity.DELAY_MILLIS on this object's handler.
            if (isShowCoverView(mAmInterstitialAd)) {
                ShowLoadingAdActivity.setupDelayTime();
                Intent i = new Intent(ArtCutPasterApp.getContext(), ShowLoadingAdActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArtCutPasterApp.getContext().startActivity(i);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runDelayedShow(IntAdPartAdmob.this);

                    }
                }, ShowLoadingAdActivity.DELAY_MILLIS);
            } else {
                showAdAfterTipsView();
            }
        }


    }

    private boolean isShowCoverView(InterstitialAd ad) {

        ResponseInfo info = ad.getResponseInfo();
        String respInfo = info.getMediationAdapterClassName();

        // A null adapter name means no cover screen, and only the two exact Facebook adapter names
        // turn it on.
        if (respInfo == null) {
            return false;
        }
        if (respInfo.equals("FacebookMediationAdapter") || respInfo.equals("FacebookAdapter")) {
            return true;
        }
        return false;
    }

    public static void runDelayedShow(IntAdPartAdmob intAdPartAdmob) {
        intAdPartAdmob.showAdAfterTipsView();
    }

    private void showAdAfterTipsView(){
        // InterstitialAd.show needs an Activity. With any other context nothing is shown, and no
        // event or counter is recorded.
        if (mContext instanceof Activity) {

            mAmInterstitialAd.show((Activity) mContext);
            FbEvent.adShowPointEvent(InterstitalAdQueueload.showPosition, "09", "");
            FbEvent.FirebaseAdEvent("int","admob","show");
            FbEvent.FirebaseAdEvent("int","admob","show",InterstitalAdQueueload.showPosition);
            // These writes feed IntAdConfig.checkShowTimes and checkMaxShowCount, which space out
            // and cap later shows.
            IntAdConfig.setupShowTimes();
            IntAdConfig.setupTodayShowCount();
        }
    }

    @Override
    public int getShowPriority() {
        return 1;
    }

    @Override
    public String getClassname() {
        return "admob_int";
    }
}
