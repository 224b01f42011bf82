package org.cyvirix.sysutillib.bitmap.multi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDbUtil {

    /** Decodes a drawable resource; null when it is not a bitmap. */
    public static Bitmap getImageFromResourceFile(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }
}
