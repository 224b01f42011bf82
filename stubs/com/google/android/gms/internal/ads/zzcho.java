// Stand-in for the Mobile Ads SDK's obfuscated logger com.google.android.gms.internal.ads.zzcho; the
// SDK can't be had here. zzh logs an error with its throwable.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzcho {
    public static void zzh(String message, Throwable e) {
        Log.e("Ads", message, e);
    }
}
