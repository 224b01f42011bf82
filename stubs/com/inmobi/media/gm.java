// Stand-in for InMobi's obfuscated error callback com.inmobi.media.gm; the SDK can't be had here.
package com.inmobi.media;

public interface gm {
    void a(hn error);
}
