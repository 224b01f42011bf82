/*
 * AdMob implementation of AppopenAd. loadAd requests an ad for pid. On success the ad is kept in
 * appOpenAd and loadSuccess is set; on failure loadFailed is set. Both paths notify loadListener.
 * showAd attaches full-screen callbacks, shows on the activity passed to setActivit, records the
 * show in AppopenAdConfig, and reports dismissal to AppopenAdQueueload.onAdClosed. The order
 * needed is setOnAdLoadListener, loadAd, a successful load, setActivit, then showAd.
 */
package com.quaverel.videomaker.levelpart.appopen_ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.miribex.levelad.LevelTestGroupUtils;

public class AppopenAdPartAdmobAppOpen extends AppopenAd {
    private Context mContext;
    private String pid;
    public AppOpenAd appOpenAd = null;
    private Activity activity;

    public AppopenAdPartAdmobAppOpen(Context context,String pid){
        this.mContext=context;
        this.pid=pid;
        // initallow always returns true, so loading is always allowed for this source.
        setAllowedLoad(initallow());
    }

    @Override
    public boolean initallow() {
        return true;
    }


    private AdRequest getAdRequest(){
        AdRequest adRequest = new AdRequest.Builder().build();

        return adRequest;
    }

    @Override
    public void setOnAdLoadListener(onAdLoadListener loadListener) {
        this.loadListener=loadListener;
    }

    @Override
    public void setActivit(Activity activity) {
        this.activity=activity;
    }

    @Override
    public void dispose() {
        // Only drops the ad reference; loadSuccess and loadFailed keep their values.
        if (appOpenAd != null)
            appOpenAd = null;
    }

    @Override
    public int getTimeoutSeconds() {
        // Timeout in seconds, taken from LevelTestGroupUtils.getOverTime under the key
        // admob_appopen.
        return LevelTestGroupUtils.getOverTime(mContext,"admob_appopen");
    }

    @Override
    public void loadAd() {
        // Returns without any callback, so no listener is notified in this case.
        if(!allowedLoad()){
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // Stored before the listener is notified, so a listener that shows at once
                        // finds the ad.
                        appOpenAd=ad;
                        Log.d("partadmobappopen","intad_part_appopen: loaded");
                        FbEvent.FirebaseAdEvent("appopen","admob","loaded");
                        setLoadSuccess(true);
                        if(loadListener!=null)
                            loadListener.loadSuccess();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("partadmobappopen","intad_part_appopen: loadError:"+loadAdError.getMessage());
                        setLoadFailed(true);
                        if(loadListener!=null)
                            loadListener.loadFailed();
                    }
                };
        AdRequest request = getAdRequest();
        // Asynchronous: the callbacks fire later, so the request event and log below are written
        // before the outcome is known.
        AppOpenAd.load(
                mContext, pid, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        FbEvent.FirebaseAdEvent("appopen","admob","request");
        Log.d("partadmobappopen","intad_part_appopen: request");
    }

    private Activity getCurrentActivity(){
        return activity;
    }

    @Override
    public void showAd(onAdShowListener showListener) {
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AppopenAdQueueload.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        FbEvent.FirebaseAdEvent("appopen","admob","show");
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(getCurrentActivity());
        // Recorded right after show is requested, not in onAdShowedFullScreenContent, so an
        // attempt that fails to show still counts toward the interval and the daily maximum.
        AppopenAdConfig.setupShowTimes();
        AppopenAdConfig.setupTodayShowCount();
    }

    @Override
    public String getClassname() {
        return "admob_appopen";
    }

    @Override
    public int getShowPriority() {
        return 1;
    }
}
