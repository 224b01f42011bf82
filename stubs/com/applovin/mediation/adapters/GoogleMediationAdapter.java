// Stand-in for AppLovin's Google (AdMob) mediation adapter; the real adapter can't be had here.
// Only the member TextHelpers.kt calls.
package com.applovin.mediation.adapters;

import android.util.Log;

public class GoogleMediationAdapter {
    public void log(String message) {
        Log.d("GoogleMediationAdapter", message);
    }
}
