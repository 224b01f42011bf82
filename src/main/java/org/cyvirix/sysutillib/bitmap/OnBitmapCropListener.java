package org.cyvirix.sysutillib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {
    /** Called on the main thread; bitmap is null when the image could not be read. */
    void onBitmapCropFinish(Bitmap bitmap);
}
