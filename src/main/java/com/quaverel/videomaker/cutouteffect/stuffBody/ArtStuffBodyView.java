/*
 * Renders a cut-out body bitmap over a configured background and lets the user move, scale and
 * rotate it. configFromJson stores image paths and the background type, and setBody or
 * updateBodyContent supply the body. The first onDraw with a non-zero size builds the shared
 * transform matrix; gesture callbacks then post changes onto that same matrix and invalidate.
 * innerDraw is the single compositing path for both on-screen drawing and saveBitmap, which
 * rescales the matrix to an output width. The decoded, masked and gray bitmaps are cached in
 * fields and rebuilt only when they are missing, recycled or forced.
 */
package com.quaverel.videomaker.cutouteffect.stuffBody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.quaverel.videomaker.cutouteffect.ArtIEffect;

import java.io.File;

import org.cyvirix.sysutillib.bitmap.BitmapUtil;
import org.json.JSONObject;

/**
 * 人物切割效果
 */
public class ArtStuffBodyView extends View implements ArtIEffect {
    /**
     * Body cut-out being placed; if it is found recycled, innerDraw reloads it from just.tmp in
     * the app's external files directory.
     */
    private Bitmap bodyBitmap;
    private Bitmap stuff;
    /**
     * stuff drawn at the target size, cached so the scaling pass runs once while it stays
     * unrecycled.
     */
    private Bitmap stuffResult;
    /**
     * Gray-filtered copy of bodyBitmap at the body's own size, rebuilt when missing or when
     * forceBody is set.
     */
    private Bitmap grayBitmap;
    private Bitmap bgBit;
    private String back;
    private String bgPath;
    /**
     * Background mode from the JSON: 0 is white with a top gradient, 1 is the bgPath image, and
     * other values draw no background.
     */
    private int type;
    private boolean forceBody = false;
    private Bitmap bgBitmap;
    /**
     * Maps body bitmap pixels to view coordinates; null until the first sized draw, and shared by
     * drawing, gestures and saveBitmap.
     */
    private Matrix transform;
    private ArtNormalGestureDetector gestureDetector;
    private String prefixPath;
    private RectF personRect;
    private Paint paint = new Paint();
    /**
     * DST_IN, SRC_IN and SCREEN modes used by innerDraw's layer composition.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private PorterDuffXfermode xfermode1 = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private PorterDuffXfermode xfermode2 = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    private ColorMatrixColorFilter grayFilter;

    public ArtStuffBodyView(Context context) {
        super(context);
        init(context);
    }

    public ArtStuffBodyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArtStuffBodyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * The first three rows are identical, so red, green and blue all come out as 0.5R+0.5G+0.25B,
     * giving a gray image; alpha becomes 0.3 of each colour plus 0.1 of the original alpha.
     */
    private float[] getCmFloats() {
        float[] cmFloats = new float[20];
        cmFloats[0] = 0.5f;
        cmFloats[1] = 0.5f;
        cmFloats[2] = 0.25f;
        cmFloats[3] = 0;
        cmFloats[4] = 0;
        cmFloats[5] = 0.5f;
        cmFloats[6] = 0.5f;
        cmFloats[7] = 0.25f;
        cmFloats[8] = 0;
        cmFloats[9] = 0;
        cmFloats[10] = 0.5f;
        cmFloats[11] = 0.5f;
        cmFloats[12] = 0.25f;
        cmFloats[13] = 0;
        cmFloats[14] = 0;
        cmFloats[15] = 0.3f;
        cmFloats[16] = 0.3f;
        cmFloats[17] = 0.3f;
        cmFloats[18] = 0.1f;
        cmFloats[19] = 0;
        return cmFloats;
    }

    private void init(Context context) {
        try {
            // Each callback posts onto the existing matrix, so gestures accumulate; before the
            // first draw the matrix is null and the call throws, which the catch absorbs.
            gestureDetector = new ArtNormalGestureDetector(new ArtNormalGestureDetector.NormalGListenerImpl() {
                @Override
                public void normalRotate(float deltaDegree, float px, float py) {
                    try {
                        getTransform(ArtStuffBodyView.this).postRotate(deltaDegree, px, py);
                        invalidate();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void normalScale(float scale, float px, float py) {
                    try {
                        getTransform(ArtStuffBodyView.this).postScale(scale, scale, px, py);
                        invalidate();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void normalTranslate(float distanceX, float distanceY) {
                    try {
                        getTransform(ArtStuffBodyView.this).postTranslate(distanceX, distanceY);
                        invalidate();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
            paint.setDither(true);
            paint.setAntiAlias(true);
            float[] cmFloats = getCmFloats();
            grayFilter = new ColorMatrixColorFilter(cmFloats);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the key is missing, so innerDraw's emptiness checks skip
     * loading that image.
     */
    private String getString(JSONObject parent, String key) {
        String result = "";
        try {
            result = parent.getString(key);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the value as a string and parses it; a missing or non-numeric value gives 0, which
     * selects the white background.
     */
    private int getInt(JSONObject parent, String key) {
        int result = 0;
        try {
            result = Integer.valueOf(parent.getString(key));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Static accessor used by the gesture listener; returns null until lazyTransMatrix has run.
     */
    public static Matrix getTransform(ArtStuffBodyView stuffBodyView) {
        return stuffBodyView.transform;
    }

    private void innerDraw(Canvas canvas, Matrix matrix, int width, int height) {
        if (type == 0) {
            canvas.drawColor(Color.WHITE);
            // Darkens the top third with a semi-transparent black gradient that fades to fully
            // clear.
            paint.setShader(new LinearGradient(width / 2.0f, 0, width / 2.0f, height / 3.0f, new int[]{0x88000000, 0}, new float[]{0, 1}, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, paint);
            paint.setShader(null);
        } else if (type == 1) {
            // The background image is decoded lazily from prefixPath and then kept until it is
            // recycled.
            if ((bgBit == null || bgBit.isRecycled()) && !TextUtils.isEmpty(bgPath)) {
                bgBit = BitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + bgPath);
            }
            if (bgBit != null && !bgBit.isRecycled()) {
                canvas.drawBitmap(bgBit, null, new RectF(0, 0, width, height), paint);
            }
        }
        if (bodyBitmap == null) {
            return;
        }
        if (bodyBitmap.isRecycled()) {
            try {
                bodyBitmap = BitmapUtil.getImageFromSDFile(getContext(), getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "just.tmp");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (bodyBitmap == null || bodyBitmap.isRecycled()) {
            return;
        }
        // Offscreen layer so the SRC_IN and SCREEN draws combine only with the body pixels; on the
        // opaque background SRC_IN would paint the overlay across the whole view instead of inside
        // the body shape.
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bodyBitmap, matrix, paint);
        if ((stuff == null || stuff.isRecycled()) && !TextUtils.isEmpty(back)) {
            stuff = BitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + back);
        }
        // Built once at the current target size; later draws, including saveBitmap at another
        // size, only scale it through the destination rect.
        if (stuff != null && (stuffResult == null || stuffResult.isRecycled())) {
            Bitmap strBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas stuffCanvas = new Canvas(strBitmap);
            stuffCanvas.drawBitmap(stuff, null, new RectF(0, 0, width, height), paint);
            paint.setXfermode(xfermode);
            stuffCanvas.drawRect(0, 0, strBitmap.getWidth(), strBitmap.getHeight(), paint);
            paint.setShader(null);
            paint.setXfermode(null);
            stuffResult = strBitmap;
        }
        if (stuffResult != null && !stuffResult.isRecycled()) {

            // SRC_IN keeps the overlay only where the body layer has alpha, so the overlay takes
            // the body's silhouette in place of its colours.
            paint.setXfermode(xfermode1);
            canvas.drawBitmap(stuffResult, null, new RectF(0, 0, width, height), paint);
            paint.setXfermode(null);
        }
        // Drawn at the body's pixel size so that, under the same matrix as bodyBitmap, it lines up
        // exactly.
        if ((grayBitmap == null || grayBitmap.isRecycled()) || forceBody) {
            forceBody = false;
            Bitmap result = Bitmap.createBitmap(bodyBitmap.getWidth(), bodyBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas resultCanvas = new Canvas(result);
            paint.setColorFilter(grayFilter);
            resultCanvas.drawBitmap(bodyBitmap, null, new RectF(0, 0, result.getWidth(), result.getHeight()), paint);
            paint.setColorFilter(null);
            grayBitmap = result;
        }
        if (grayBitmap != null && !grayBitmap.isRecycled()) {
            // SCREEN lightens the masked overlay by the gray body's brightness.
            paint.setXfermode(xfermode2);
            canvas.drawBitmap(grayBitmap, matrix, paint);
            paint.setXfermode(null);
        }

        // Composites the layer onto the background drawn before saveLayer.
        canvas.restoreToCount(sc);
    }


    /**
     * Runs only while transform is null, so later body changes keep the current placement. It fits
     * the person rect, or the whole bitmap when the rect is empty, to 90% of the view, centred
     * horizontally and bottom-aligned. A 500x500 bitmap in a 1000x2000 view gives scale
     * min(2,4)*0.9=1.8, size 900, offset x (1000-900)/2=50 and y 2000-900=1100.
     */
    private void lazyTransMatrix(int width, int height) {
        if (bodyBitmap != null && !bodyBitmap.isRecycled() && transform == null) {
            boolean hasRect = false;
            int viewWidth;
            int viewHeight;
            if (personRect != null && personRect.width() > 0 && personRect.height() > 0) {
                hasRect = true;
                viewWidth = (int) personRect.width();
                viewHeight = (int) personRect.height();
            } else {
                viewWidth = bodyBitmap.getWidth();
                viewHeight = bodyBitmap.getHeight();
            }
            transform = new Matrix();
            float scale = (float) Math.min((float) width / (float) viewWidth, (float) height / (float) viewHeight) * 0.9f;
            transform.postScale(scale, scale);
            transform.postTranslate((width - viewWidth * scale) / 2, height - viewHeight * scale);
            // With a rect, the mapped rect's centre is then shifted to the view centre, replacing
            // the bottom alignment.
            if (hasRect) {
                RectF rectF = new RectF(personRect);
                transform.mapRect(rectF);
                transform.postTranslate(-(rectF.centerX() - width / 2.0f), -(rectF.centerY() - height / 2.0f));
            }
        }
    }


    /**
     * Only stores the paths and the type, and images are decoded on a later draw; if parsing
     * fails, the earlier paths and type stay in place.
     */
    @Override
    public void configFromJson(String prefixPath, String json) {
        try {
            this.prefixPath = prefixPath;
            JSONObject object = new JSONObject(json);
            back = getString(object, "backPath");
            bgPath = getString(object, "bgPath");
            type = getInt(object, "type");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps any existing transform; personRect only affects placement if no sized draw has built
     * the transform yet.
     */
    @Override
    public void setBody(Bitmap bodyBitmap, RectF rectF) {
        this.personRect = rectF;
        this.bodyBitmap = bodyBitmap;
        invalidate();
    }

    @Override
    public void updateBodyContent(Bitmap bitmap) {
        this.bodyBitmap = bitmap;
        forceBody = true;
        invalidate();
    }

    @Override
    public void onDestroy() {
        try {
            if (stuff != null && !stuff.isRecycled()) {
                stuff.recycle();
                stuff = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        try {
            int width = getWidth();
            int height = getHeight();
            // Skipping a zero size before layout keeps the fit scale in lazyTransMatrix from
            // dividing by zero.
            if (width <= 0 || height <= 0) {
                return;
            }
            lazyTransMatrix(width, height);
            innerDraw(canvas, transform, width, height);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return gestureDetector.onTouchEvent(event);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public Bitmap saveBitmap(int longWidth) {
        Bitmap bitmap = null;
        try {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && height > 0) {
                int suitWidth = longWidth;
                int suitHeight = (int) ((float) suitWidth / ((float) width / (float) height));
                bitmap = Bitmap.createBitmap(suitWidth, suitHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Matrix scaleTransform = new Matrix();
                // Without a transform yet, the identity matrix draws the body at its pixel size.
                if (transform != null) {
                    scaleTransform.set(transform);
                    float scale = (float) suitWidth / (float) width;
                    scaleTransform.postScale(scale, scale);
                }
                innerDraw(canvas, scaleTransform, bitmap.getWidth(), bitmap.getHeight());
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
        return bitmap;
    }

}
