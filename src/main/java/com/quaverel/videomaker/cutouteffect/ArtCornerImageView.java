/*
 * Draws the image through the superclass, then lays over it a view-sized bitmap built from a
 * corner color and radius read from XML. init loads both values into one shared paint. Each onDraw
 * fills a layer with that color, draws a round rectangle into it with a DST_IN transfer mode,
 * paints the layer over the image, and restores the paint before returning.
 */
package com.quaverel.videomaker.cutouteffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.quaverel.videomaker.R;

public class ArtCornerImageView extends AppCompatImageView {

    /**
     * Radius in pixels, used for both x and y of the round rectangle; the dimension is truncated
     * to int, and 0 is the default.
     */
    private int corner;//圆角
    private int connerColor;//颜色
    /**
     * Shared across draws; onDraw changes its color and transfer mode partway through and must put
     * both back.
     */
    private Paint paint = new Paint();

    public ArtCornerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ArtCornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Index 0 is read as the radius and index 1 as the color, so both follow the attribute
        // order of the CornerImageView styleable; recycle must come after both reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
        connerColor = ta.getColor(1, Color.TRANSPARENT);//默认透明色
        corner = (int) ta.getDimension(0, 0);//默认直角
        ta.recycle();

        paint.setColor(connerColor);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try{
            // A zero width or height makes createBitmap throw, and the catch below absorbs it, so
            // nothing is overlaid before layout.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cornerCanvas = new Canvas(bitmap);
            cornerCanvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
            //圆角
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            cornerCanvas.drawRoundRect(rect, corner, corner, paint);
            /*****释放画布*****/
            cornerCanvas.setBitmap(null);
            // Restores the color and clears the mode so the next onDraw fills the layer with
            // connerColor in normal mode again.
            paint.setColor(connerColor);
            paint.setXfermode(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
                // The layer is freed right after it is drawn, so each draw allocates a new one.
                bitmap.recycle();
            }
        }catch(Exception e){

        }
    }
}
