package com.miribex.utils;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports a MAX ad impression to Firebase Analytics as "ad_impression" with its network, format,
 * unit and revenue. Does nothing without a context or an ad.
 */
public class AdFirebaseEvent {
    public static void logMaxAdEvent(Context context, MaxAd ad) {
        if (context == null || ad == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putString("ad_platform", "appLovin");
            params.putString("ad_source", ad.getNetworkName());
            params.putString("ad_format", ad.getFormat() == null ? "" : ad.getFormat().getLabel());
            params.putString("ad_unit_name", ad.getAdUnitId());
            params.putDouble("value", ad.getRevenue());
            params.putString("currency", "USD");
            FirebaseAnalytics.getInstance(context).logEvent("ad_impression", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
