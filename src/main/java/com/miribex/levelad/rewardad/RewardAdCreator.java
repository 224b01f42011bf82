package com.miribex.levelad.rewardad;

import android.content.Context;

/**
 * Makes the reward part for an ad type: "applovin" a MAX rewarded ad, any other type AdMob.
 */
public class RewardAdCreator {
    public static NorraTecRewardAd creatAd(Context context, String adtype, String id) {
        if ("applovin".equals(adtype)) {
            return new NorraTecRewardAdApplovin(id);
        }
        return new NorraTecRewardAdPartAdmob(context, id);
    }
}
