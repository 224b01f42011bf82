/*
 * Loads and shows an AppLovin MAX rewarded ad for one unit id. loadAd obtains the MaxRewardedAd
 * for the unit, installs a listener and starts the load. The listener's load callbacks set the
 * success or failure flag and notify the load listener given to loadAd. Its display callbacks go
 * to whichever show listener the latest showAd stored. showAd shows only when a load has created
 * the ad object and the SDK reports it ready.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

public class NorraTecRewardAdApplovin extends NorraTecRewardAd {

    private MaxRewardedAd mMaxRewardedAd;
    /**
     * Public; set to the ad on each successful load.
     */
    public MaxAd loadedAd;
    /**
     * Read by the listener callbacks at the moment they fire, so the listener from the most recent
     * showAd receives them; null until showAd is called.
     */
    public OnRewardAdShowListener showListener;

    public NorraTecRewardAdApplovin(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void loadAd(final Activity activity, final OnRewardAdLoadListener loadListener) {
        setOnRewardAdLoadListener(loadListener);
        setLoadSuccess(false);
        setLoadFailed(false);

        mMaxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        // A new listener is set on each load, so its callbacks use the loadListener passed to that
        // call.
        mMaxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                loadedAd = maxAd;
                setLoadSuccess(true);
                if (loadListener != null) {
                    loadListener.loadSuccess();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if(showListener != null){
                    showListener.onAdDismissedFullScreenContent();
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if(showListener != null){
                    showListener.onAdClicked();
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                setLoadFailed(true);
                if (loadListener != null) {
                    loadListener.loadFailed();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if(showListener != null){
                    // The MaxError is not passed on; the code given is always 0.
                    showListener.onAdFailedToShowFullScreenContent(0);
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                if(showListener != null){
                    // Completion of the rewarded video, not the moment it is displayed, is
                    // reported as onAdShowedFullScreenContent.
                    showListener.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                if(showListener != null){
                    // needReward is false and the reward type empty here; the MaxReward is not
                    // passed on.
                    showListener.onUserEarnedReward(false, "");
                }
            }
        });

        mMaxRewardedAd.loadAd();
    }

    @Override
    public void setOnRewardAdLoadListener(OnRewardAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public boolean allowedLoad() {
        return true;
    }

    @Override
    public boolean initallow() {
        return false;
    }

    @Override
    public String getClassname() {
        return null;
    }

    @Override
    public void showAd(Activity activity, OnRewardAdShowListener showListener) {
        // The listener is stored before the readiness checks, so it is in place for later
        // callbacks even when this call returns early.
        this.showListener = showListener;
        if(mMaxRewardedAd == null){
            if(showListener != null){
                showListener.onAdNotReady();
            }
            return;
        }
        // Having an ad object is not enough; unless the SDK reports it ready, the caller gets
        // onAdNotReady and nothing is shown.
        if(!mMaxRewardedAd.isReady()){
            if(showListener != null){
                showListener.onAdNotReady();
            }
            return;
        }

        mMaxRewardedAd.showAd();
    }

    @Override
    public int getShowPriority() {
        return 0;
    }

    @Override
    public void dispose() {

    }
}
