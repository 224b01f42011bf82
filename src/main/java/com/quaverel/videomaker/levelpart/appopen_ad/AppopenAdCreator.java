/*
 * Chooses an AppopenAd implementation by network type; "admob" and every other type alike get the
 * AdMob implementation with the given context and id.
 */
package com.quaverel.videomaker.levelpart.appopen_ad;

import android.content.Context;

public class AppopenAdCreator {
    public static AppopenAd creatAd(Context mContext, String admobtype, String pid){

        switch (admobtype){
            case "admob": return new AppopenAdPartAdmobAppOpen(mContext,pid);
            default:return new AppopenAdPartAdmobAppOpen(mContext,pid);
        }
    }
}
