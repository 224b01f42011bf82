/*
 * Maps an ad type string to its interstitial implementation.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import android.content.Context;

public class IntAdCreator {
    public static IntAd creatIntad(Context context, String adType, String id){
        IntAd intAd = null;
        switch(adType){
            case "admob":
                intAd = new IntAdPartAdmob(context,id);
                break;
            case "applovin":
                intAd = new IntAdPartApplovin(context,id);
                break;
            // Any unrecognised type falls back to Admob, and a null type throws, as any String
            // switch does.
            default:
                intAd = new IntAdPartAdmob(context,id);
        }

        return intAd;
    }
}
