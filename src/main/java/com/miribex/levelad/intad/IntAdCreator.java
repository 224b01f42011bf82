package com.miribex.levelad.intad;

import android.content.Context;

/**
 * Makes the interstitial part for an ad type: "applovin" a MAX interstitial, any other type AdMob.
 */
public class IntAdCreator {
    public static NorraTecIntAd creatIntAd(Context context, String adtype, String id) {
        if ("applovin".equals(adtype)) {
            return new NorraTecIntAdPartApplovin(id);
        }
        return new NorraTecIntAdPartAdmob(id);
    }
}
