package com.miribex.levelad.bannerad;

import android.content.Context;

/**
 * Makes the banner part for an ad type: "applovin" a MAX banner, "applovin_mrec" a MAX MREC, any
 * other type an AdMob banner.
 */
public class BannerAdCreate {
    public static NorraTecBannerAd creatBannerAd(Context context, String adtype, String id) {
        if ("applovin".equals(adtype)) {
            return new NorraTecAdPartApplovin(id);
        }
        if ("applovin_mrec".equals(adtype)) {
            return new NorraTecMercsPartApplovin(id);
        }
        return new NorraTecAdPartAdmob(id);
    }
}
