/*
 * Chooses where save() reads a zip: ONLINE from a URL, otherwise from bundled assets.
 */
package com.quaverel.videomaker.cutouteffect.res;

public enum ArtWBEffectResType {
	ASSETS,
    ONLINE;

    private ArtWBEffectResType() {
    }
}
