// Stand-in for the measurement SDK's obfuscated service holder zzgi; the SDK can't be had here.
// zzaz() gives its log.
package com.google.android.gms.measurement.internal;

public class zzgi {
    private final zzeo log = new zzeo();

    public zzeo zzaz() {
        return log;
    }
}
