/*
 * A Glide bitmap transformation that center-crops an image to the requested output size and then
 * redraws it with rounded corners. The radius is given in dp and converted to pixels once, in the
 * constructor, using the system display density.
 */
package org.cyvirix.photoselector.view.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CornersTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, already scaled by density.
     */
    private float radius = 0f;

    public CornersTransform() {
        this(3);
    }

    /**
     * @param pixel 圆角的值
     */
    public CornersTransform(int pixel) {
        super();
        // For example, pixel 5 at a density of 3.0 gives 15 px; system resources are used, so no
        // Context is needed.
        this.radius = Resources.getSystem().getDisplayMetrics().density * pixel;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are rounded at the edges of the final output size, not
        // the original image.
        Bitmap bmp = TransformationUtils.centerCrop(pool,toTransform, outWidth, outHeight);
        return roundCrop(pool, bmp);
    }

    /**
     * 切成圆角
     */
    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // A pooled bitmap of the same size is reused when one is available; ARGB_8888 keeps an
        // alpha channel, so the corners can be transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // Because the rectangle matches the source size, the CLAMP shader maps source pixels
        // one-to-one and only the rounded shape is painted.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }


}
