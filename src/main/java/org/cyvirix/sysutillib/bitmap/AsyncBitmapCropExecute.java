/*
 * crop reads the same Uri three times, since a stream can be consumed only once: bounds only, then
 * a power-of-two subsampled decode, then the EXIF rotation; a matrix then scales the result down
 * to maxSide and rotates it. asyncBitmapCrop runs crop on a new thread for each call and turns any
 * failure into a null result.
 */
package org.cyvirix.sysutillib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/**
 * Reads an image Uri (file:// or content://) on a worker thread, downsampled so that its longer
 * side is at most maxSide and turned upright by its EXIF orientation, and hands it to the
 * listener on the main thread.
 */
public class AsyncBitmapCropExecute {

    public static void asyncBitmapCrop(Context context, final Uri uri, final int maxSide, final OnBitmapCropListener listener) {
        // The application context is held rather than the caller's, since the thread can outlive
        // an activity.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Catching Throwable also covers errors such as running out of memory on a
                    // large image, so the listener is called in every case.
                    bitmap = crop(appContext, uri, maxSide);
                } catch (Throwable e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBitmapCropFinish(result);
                        }
                    }
                });
            }
        }).start();
    }

    static Bitmap crop(Context context, Uri uri, int maxSide) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Finds the largest power of two that still leaves the long side at least maxSide.
        // Example: 3000 px with maxSide 1000 stops at sample 2, because 3000/4 = 750 is below
        // 1000, so about 1500 px is decoded.
        while (longSide / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        in = context.getContentResolver().openInputStream(uri);
        try {
            degrees = new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            degrees = 0;
        } finally {
            in.close();
        }
        Matrix matrix = new Matrix();
        // Finishes the sizing a power of two can't reach: the 1500 px decode gets scale 1000/1500,
        // about 0.67, while a decode already within maxSide keeps scale 1.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        if (scale == 1f && degrees == 0) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back its source, and recycling it then would recycle the result
        // too.
        if (out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }
}
