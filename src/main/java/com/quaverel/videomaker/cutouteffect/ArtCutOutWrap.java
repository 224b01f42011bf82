/*
 * Static bitmap slots shared process-wide; any caller sets or reads them.
 */
package com.quaverel.videomaker.cutouteffect;

import android.graphics.Bitmap;

public class ArtCutOutWrap {
    public static Bitmap maskBit;
    public static Bitmap cutout;                 //切好的图
    public static Bitmap cartoon;
}
