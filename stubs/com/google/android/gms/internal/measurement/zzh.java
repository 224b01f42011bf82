// Stand-in for the measurement SDK's obfuscated event log zzh; the SDK can't be had here. zzh logs an
// event's name, code and parameters.
package com.google.android.gms.internal.measurement;

import android.util.Log;

import java.util.List;

public final class zzh {
    public static void zzh(String name, int code, List<?> params) {
        Log.v("Measurement", name + " " + code + " " + params);
    }
}
