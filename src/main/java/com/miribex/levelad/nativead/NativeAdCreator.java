package com.miribex.levelad.nativead;

import android.content.Context;

/**
 * Makes the native part for an ad type. The library has one native part, the MAX native ad, so
 * every type gets it.
 */
public class NativeAdCreator {
    public static INativeAd creatNatvie(Context context, String adtype, String id) {
        return new NorraTecNativeAdPartApplovin(id);
    }
}
