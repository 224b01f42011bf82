// Stand-in for the measurement SDK's obfuscated event type zzbl; the SDK can't be had here. It
// carries the event's name.
package com.google.android.gms.internal.measurement;

public class zzbl {
    public final String name;

    public zzbl(String name) {
        this.name = name;
    }
}
