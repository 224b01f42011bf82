package org.cyvirix.sysutillib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes an image file.
     *
     * @return the bitmap, or null when the file is missing or not an image
     */
    public static Bitmap getImageFromSDFile(Context context, String absPath) {
        try {
            return BitmapFactory.decodeFile(absPath);
        } catch (Exception e) {
            return null;
        }
    }
}
