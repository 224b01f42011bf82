/*
 * Maps an ad network name to a banner implementation: "applovin" gives the AppLovin banner, and
 * "admob" or any other value gives the AdMob banner.
 */
package com.quaverel.videomaker.levelpart.banner_ad;

import android.content.Context;
import android.view.ViewGroup;

public class BannerAdCreator {

    public static BannerAd creatBannerad(Context context, String adtype, String pid, ViewGroup viewGroup) {
        BannerAd bannerAd;
        // A switch on a String throws NullPointerException when adtype is null.
        switch (adtype) {
            case "admob":
                bannerAd = new BannerAdPartAdmob(context, pid, viewGroup);
                break;
            case "applovin":
                bannerAd = new BannerAdPartApplovin(context, pid, viewGroup);
                break;
            default:
                bannerAd = new BannerAdPartAdmob(context, pid, viewGroup);
                break;
        }
        return bannerAd;
    }
}
