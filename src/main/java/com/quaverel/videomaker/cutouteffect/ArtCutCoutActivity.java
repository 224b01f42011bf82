/*
 * Declares an empty class with no fields or methods.
 */
package com.quaverel.videomaker.cutouteffect;

public class ArtCutCoutActivity {
}
