// Stand-in for OkGo's logger (com.lzy.okgo.utils.OkLogger); OkGo is not on Maven Central. Only the
// member TextHelpers.kt calls.
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
