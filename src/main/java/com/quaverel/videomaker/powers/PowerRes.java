/*
 * Declares PowerRes, an ArtCutEffectRes subtype that adds no members.
 */
package com.quaverel.videomaker.powers;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

public class PowerRes extends ArtCutEffectRes {
}
