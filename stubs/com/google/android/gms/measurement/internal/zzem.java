// Stand-in for one level of the measurement SDK's obfuscated log; the SDK can't be had here. zza
// writes a message at its level.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzem {
    private final int priority;

    zzem(int priority) {
        this.priority = priority;
    }

    public void zza(String message) {
        Log.println(priority, "FA", message);
    }
}
