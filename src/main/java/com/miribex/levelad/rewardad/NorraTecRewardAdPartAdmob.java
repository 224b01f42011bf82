/*
 * Loads and shows a Google Mobile Ads rewarded ad for one unit id. The constructor marks loading
 * as allowed through initallow. loadAd requests an ad with mContext; on success, prepareRewardAd
 * stores it and attaches a full-screen callback before the flags and the load listener are
 * updated. showAd takes the stored ad and clears the field, so each loaded ad is shown at most
 * once, then shows it with a reward listener. Show events reach the listener from the latest
 * showAd through mAdShowListener, and the timeout length comes from LevelTestGroupUtils under the
 * key admob_reward.
 */
package com.miribex.levelad.rewardad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.miribex.levelad.LevelTestGroupUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class NorraTecRewardAdPartAdmob extends NorraTecRewardAd {
    /**
     * Holds an ad between a successful load and the next showAd, which takes it and sets this back
     * to null.
     */
    private RewardedAd mRewardedAd;
    /**
     * Shared by the full-screen callback and the reward listener, both of which read it when they
     * fire rather than when they were created.
     */
    private OnRewardAdShowListener mAdShowListener;
    /**
     * Used for loading and for the timeout lookup; setContext replaces it.
     */
    private Context mContext;

    public NorraTecRewardAdPartAdmob(Context context, String adUnitId) {
        this.mContext = context;
        this.adUnitId = adUnitId;
        // initallow returns true, so loading is allowed from the start.
        this.setAllowedLoad(initallow());
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        this.mContext = context;
    }

    @Override
    public void dispose() {
        // Only drops the reference to an unshown ad; a later showAd then reports a failed show.
        if (mRewardedAd != null) {
            mRewardedAd = null;
        }
    }

    /**
     * The ad is kept in the field and given its callback here, before any show, so its show events
     * can be forwarded.
     */
    private void doRewardAdShowPrepare(RewardedAd rewardedAd) {
        mRewardedAd = rewardedAd;

        // Show failures are forwarded with code 0 rather than the AdError's code.
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if(mAdShowListener != null){
                    mAdShowListener.onAdFailedToShowFullScreenContent(0);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if(mAdShowListener != null){
                    mAdShowListener.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (mAdShowListener != null) {
                    mAdShowListener.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    private boolean isShowCoverView(RewardedAd rewardedAd) {
        ResponseInfo responseInfo = rewardedAd.getResponseInfo();
        String mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
        if (mediationAdapterClassName != null) {
            if ("FacebookMediationAdapter".equals(mediationAdapterClassName) || "FacebookAdapter".equals(mediationAdapterClassName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Static bridge used from the anonymous load callback.
     */
    public static void prepareRewardAd(NorraTecRewardAdPartAdmob norraTecRewardAdPartAdmob, RewardedAd rewardedAd) {
        norraTecRewardAdPartAdmob.doRewardAdShowPrepare(rewardedAd);
    }

    public static OnRewardAdShowListener getAdShowListener(NorraTecRewardAdPartAdmob norraTecRewardAdPartAdmob) {
        return norraTecRewardAdPartAdmob.mAdShowListener;
    }

    @Override
    public int getTimeOutSeconds() {
        // Timeout length in seconds comes from LevelTestGroupUtils for the admob_reward key,
        // replacing the base default of 10.
        return LevelTestGroupUtils.getOverTime(mContext, "admob_reward");
    }

    @Override
    public void loadAd(final Activity activity, final OnRewardAdLoadListener loadListener) {
        // When loading is not allowed, this returns without calling either listener method.
        if (!allowedLoad()) {
            return;
        }

        setOnRewardAdLoadListener(loadListener);
        setLoadSuccess(false);
        setLoadFailed(false);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mContext, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error.
                if(debugMode){
                    Log.v("RewardAd", "reward ad fail " + loadAdError.getMessage());
                }

                // The failure flag is set before notifying, so the base class's timeout handler,
                // if it fires later, finds the load settled and stays silent.
                setLoadFailed(true);
                if (loadListener != null) {
                    loadListener.loadFailed();
                }
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

                if(debugMode){
                    Log.v("RewardAd", "reward ad load ");
                }

                // prepareRewardAd stores the ad before the listener is told, so a showAd called
                // from inside loadSuccess sees the new ad.
                prepareRewardAd(NorraTecRewardAdPartAdmob.this, rewardedAd);
                setLoadSuccess(true);
                if (loadListener != null) {
                    loadListener.loadSuccess();
                }
            }
        });
    }

    @Override
    public void setOnRewardAdLoadListener(OnRewardAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public boolean initallow() {
        return true;
    }

    @Override
    public String getClassname() {
        return "admob_reward";
    }

    @Override
    public void showAd(Activity activity, OnRewardAdShowListener showListener) {
        this.mAdShowListener = showListener;
        // With nothing loaded, this reports a failed show and returns.
        if (mRewardedAd == null) {
            if (showListener != null) {
                showListener.onAdFailedToShowFullScreenContent(0);
            }
            return;
        }
        RewardedAd rewardedAd = mRewardedAd;
        // Clearing the field before showing means a second showAd without a new load gets
        // onAdFailedToShowFullScreenContent(0) instead of the same ad again.
        mRewardedAd = null;
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The listener is read at reward time; the reward is reported with needReward true
                // and admob_reward as its type, and the RewardItem is not passed on.
                if (getAdShowListener(NorraTecRewardAdPartAdmob.this) != null) {
                    getAdShowListener(NorraTecRewardAdPartAdmob.this).onUserEarnedReward(true, getClassname());
                }
            }
        });
    }



    @Override
    public int getShowPriority() {
        // Returns 1, whereas the AppLovin reward class returns 0.
        return 1;
    }
}
