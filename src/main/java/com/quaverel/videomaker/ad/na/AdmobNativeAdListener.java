package com.quaverel.videomaker.ad.na;

/**
 * Load and click results of an AdmobNativeAd.
 */
public interface AdmobNativeAdListener {
    void onAdLoaded(AdmobNativeAd ad);

    void onAdClick(AdmobNativeAd ad);

    void onAdFail(AdmobNativeAd ad);
}
