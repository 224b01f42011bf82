// Stand-in for the measurement SDK's obfuscated log (the type zzgi.zzaz() gives); the SDK can't be
// had here. zzd, zzj and zzk give its info, warning and error channels.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzeo {
    private final zzem info = new zzem(Log.INFO);
    private final zzem warn = new zzem(Log.WARN);
    private final zzem error = new zzem(Log.ERROR);

    public zzem zzd() {
        return info;
    }

    public zzem zzj() {
        return warn;
    }

    public zzem zzk() {
        return error;
    }
}
