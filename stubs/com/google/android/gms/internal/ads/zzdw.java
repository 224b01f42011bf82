// Stand-in for the Mobile Ads SDK's obfuscated logger com.google.android.gms.internal.ads.zzdw; the
// SDK can't be had here. zze logs an error.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzdw {
    public static void zze(String tag, String message) {
        Log.e(tag, message);
    }
}
