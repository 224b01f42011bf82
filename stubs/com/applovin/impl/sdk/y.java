// Stand-in for AppLovin's obfuscated SDK logger com.applovin.impl.sdk.y; the real SDK can't be had
// here. b logs at debug level, c at info level.
package com.applovin.impl.sdk;

import android.util.Log;

public class y {
    public void b(String tag, String message) {
        Log.d(tag, message);
    }

    public void c(String tag, String message) {
        Log.i(tag, message);
    }
}
