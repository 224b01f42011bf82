/*
 * loadAd and reloadAd fetch, isAdLoaded and getAd expose the result, results reach the listener
 * given to setNativeAdListener, and destroyAd releases the ad.
 */
package com.quaverel.videomaker.ad.na;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A self-loading AdMob native ad view.
 */
public interface AdmobNativeAd {
    void destroyAd();

    UnifiedNativeAd getAd();

    boolean isAdLoaded();

    void loadAd();

    void reloadAd();

    void setNativeAdListener(AdmobNativeAdListener listener);
}
