// Stand-in for InMobi's obfuscated error class com.inmobi.media.hn; the SDK can't be had here. It
// wraps the exception that caused it.
package com.inmobi.media;

public class hn {
    public final Throwable cause;

    public hn(Throwable cause) {
        this.cause = cause;
    }
}
