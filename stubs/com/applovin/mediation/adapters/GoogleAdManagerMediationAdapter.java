// Stand-in for AppLovin's Google Ad Manager mediation adapter; the real adapter can't be had here.
// Only the member TextHelpers.kt calls.
package com.applovin.mediation.adapters;

import android.util.Log;

public class GoogleAdManagerMediationAdapter {
    public void log(String message) {
        Log.d("GoogleAdManagerMediationAdapter", message);
    }
}
