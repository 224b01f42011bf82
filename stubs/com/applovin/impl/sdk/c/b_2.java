// Stand-in for AppLovin's obfuscated setting entry com.applovin.impl.sdk.c.b; the real SDK can't be
// had here. a(key, value) makes an entry holding a key and its value.
package com.applovin.impl.sdk.c;

public class b_2 {
    public final String key;
    public final long value;

    private b_2(String key, long value) {
        this.key = key;
        this.value = value;
    }

    public static b_2 a(String key, long value) {
        return new b_2(key, value);
    }
}
