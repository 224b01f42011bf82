/*
 * configFromJson only records the data folder and the two picture names; the pictures are decoded
 * on the first draw and kept until onDestroy recycles them. setBody stores the cut-out person and
 * clears the transform, so the next draw or save recomputes the centred fit, and gestures then
 * post rotations, scales and moves onto that matrix. onDraw and saveBitmap share innerDraw, which
 * layers background, body and foreground; saveBitmap reuses the on-screen transform scaled to the
 * output width.
 */
package com.quaverel.videomaker.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.quaverel.videomaker.cutouteffect.stuffBody.ArtNormalGestureDetector;

import java.io.File;

import org.cyvirix.sysutillib.bitmap.BitmapUtil;
import org.json.JSONObject;

/**
 * The "paste" effect: the person pasted between a background picture ("backPath") and a
 * foreground picture ("forePath"), both stretched over the whole canvas and both named relative
 * to the effect's data folder. The person can be dragged, pinched and rotated.
 */
public class ArtPasteView extends View implements ArtIEffect {
    private Bitmap bodyBitmap;
    private Bitmap backBitmap;
    private Bitmap foreBitmap;
    /**
     * Data folder that the picture names are joined to with a file separator.
     */
    private String prefixPath;
    private String backPath;
    private String forePath;
    /**
     * The part of the body bitmap to fit when it has positive size; otherwise the whole bitmap is
     * fitted.
     */
    private RectF personRect;
    /**
     * Maps body-bitmap pixels to view pixels; null until the first fit and again after setBody.
     */
    private Matrix transform;
    private ArtNormalGestureDetector gestureDetector;
    private Paint paint = new Paint();

    public ArtPasteView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Gestures change nothing while transform is null, that is before a body has been fitted.
        gestureDetector = new ArtNormalGestureDetector(new ArtNormalGestureDetector.NormalGListenerImpl() {
            @Override
            public void normalRotate(float deltaDegree, float px, float py) {
                if (transform != null) {
                    // Post operations apply after the existing transform, so the pivot and
                    // distances are in view pixels.
                    transform.postRotate(deltaDegree, px, py);
                    invalidate();
                }
            }

            @Override
            public void normalScale(float scale, float px, float py) {
                if (transform != null) {
                    transform.postScale(scale, scale, px, py);
                    invalidate();
                }
            }

            @Override
            public void normalTranslate(float distanceX, float distanceY) {
                if (transform != null) {
                    transform.postTranslate(distanceX, distanceY);
                    invalidate();
                }
            }
        });
    }

    /**
     * A missing key logs a stack trace and yields an empty string, which loadPicture treats as no
     * picture.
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

    @Override
    public void configFromJson(String prefixPath, String json) {
        try {
            // prefixPath is set before parsing, so on malformed JSON it changes while backPath and
            // forePath keep their earlier values.
            this.prefixPath = prefixPath;
            JSONObject object = new JSONObject(json);
            backPath = getString(object, "backPath");
            forePath = getString(object, "forePath");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private Bitmap loadPicture(Bitmap current, String name) {
        // Decodes only when there is no usable bitmap and a name is set; if the decode gives null,
        // current stays null and the next draw tries again.
        if ((current == null || current.isRecycled()) && !TextUtils.isEmpty(name)) {
            return BitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + name);
        }
        return current;
    }

    /**
     * Fits the person rect (or the whole body bitmap) into 80% of the canvas, centred.
     */
    private void lazyTransMatrix(int width, int height) {
        if (transform != null || bodyBitmap == null || bodyBitmap.isRecycled()) {
            return;
        }
        // A copy of personRect, because mapRect below overwrites source in place.
        RectF source = (personRect != null && personRect.width() > 0 && personRect.height() > 0)
                ? new RectF(personRect) : new RectF(0, 0, bodyBitmap.getWidth(), bodyBitmap.getHeight());
        // Example: a 1000x800 view and a 500x200 source give min(2, 4) * 0.8 = 1.6.
        float scale = Math.min(width / source.width(), height / source.height()) * 0.8f;
        transform = new Matrix();
        transform.postScale(scale, scale);
        // source now holds the scaled bounds, 800x320 in the example, so the translation centres
        // the scaled rect in the view.
        transform.mapRect(source);
        transform.postTranslate(width / 2f - source.centerX(), height / 2f - source.centerY());
    }

    private void innerDraw(Canvas canvas, Matrix matrix, int width, int height) {
        RectF whole = new RectF(0, 0, width, height);
        backBitmap = loadPicture(backBitmap, backPath);
        if (backBitmap != null) {
            // A null source rect stretches the whole picture over the canvas without keeping its
            // aspect ratio.
            canvas.drawBitmap(backBitmap, null, whole, paint);
        } else {
            // Without a background picture the canvas is filled white.
            canvas.drawColor(Color.WHITE);
        }
        if (bodyBitmap != null && !bodyBitmap.isRecycled()) {
            canvas.drawBitmap(bodyBitmap, matrix, paint);
        }
        foreBitmap = loadPicture(foreBitmap, forePath);
        if (foreBitmap != null) {
            canvas.drawBitmap(foreBitmap, null, whole, paint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        lazyTransMatrix(width, height);
        // transform stays null only when there is no usable body, and innerDraw then skips the
        // body, so the identity matrix is never used to place it.
        innerDraw(canvas, transform == null ? new Matrix() : transform, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whether the event is consumed is left to the gesture detector.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Renders at longWidth wide with the view's aspect ratio, e.g. a 540x720 view saved at 1080
     * gives 1080x1440 with the body's placement scaled by 2.
     */
    @Override
    public Bitmap saveBitmap(int longWidth) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || longWidth <= 0) {
            return null;
        }
        // The height keeps the view's aspect ratio and is truncated to whole pixels.
        int suitHeight = (int) ((float) longWidth * height / width);
        Bitmap bitmap = Bitmap.createBitmap(longWidth, suitHeight, Bitmap.Config.ARGB_8888);
        // Fits the body first if the view has not drawn since setBody, so the saved image matches
        // the initial layout.
        lazyTransMatrix(width, height);
        Matrix scaleTransform = new Matrix();
        if (transform != null) {
            // The copy leaves the on-screen transform untouched by the scaling below.
            scaleTransform.set(transform);
        }
        float scale = (float) longWidth / (float) width;
        // Post-scaling maps view pixels to output pixels, so placement, size and rotation scale
        // together.
        scaleTransform.postScale(scale, scale);
        innerDraw(new Canvas(bitmap), scaleTransform, longWidth, suitHeight);
        return bitmap;
    }

    @Override
    public void setBody(Bitmap bitmap, RectF rectF) {
        this.bodyBitmap = bitmap;
        this.personRect = rectF;
        // Clearing the transform makes the next draw or save fit the new body again.
        transform = null;
        invalidate();
    }

    @Override
    public void updateBodyContent(Bitmap bitmap) {
        // The transform is kept, so a replacement bitmap of the same size keeps the user's
        // placement.
        this.bodyBitmap = bitmap;
        invalidate();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // Only the two pictures this view decoded are recycled; the body bitmap came from setBody
        // and is left to its owner.
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
        }
        if (foreBitmap != null && !foreBitmap.isRecycled()) {
            foreBitmap.recycle();
        }
        // With the fields null, a later draw decodes the pictures again instead of drawing
        // recycled bitmaps.
        backBitmap = null;
        foreBitmap = null;
    }
}
