// Stand-in for AppLovin's bundled ExoPlayer log class (obfuscated com.applovin.exoplayer2.l.q);
// the real SDK can't be had here. Only the member TextHelpers.kt calls.
package com.applovin.exoplayer2.l;

import android.util.Log;

public final class q {
    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
