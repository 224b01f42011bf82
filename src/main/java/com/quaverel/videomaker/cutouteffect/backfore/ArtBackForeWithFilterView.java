/*
 * A custom View that layers a cut-out body bitmap between an optional background image and an
 * optional foreground image, applying one of several effects chosen by an integer type read from
 * JSON. configFromJson must run before setBody, because configBody reads the type and asset paths
 * to pre-filter the body: a tone curve (type 2) and a lookup map (type 3) run asynchronously, and
 * a gradient tint (type 7) runs in place. onDraw places the body through one shared Matrix.
 * lazyTransMatrix builds it once from the view size, then touch gestures rotate, scale and move
 * it, and width changes rescale it. innerDraw paints the layers in a fixed order, and saveBitmap
 * reuses it with a scaled copy of the matrix to render at a chosen width. Image assets are read
 * lazily from files under prefixPath, cached in fields, and recycled in onDestroy.
 */
package com.quaverel.videomaker.cutouteffect.backfore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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
import com.quaverel.videomaker.cutouteffect.stuffBody.ArtNormalGestureDetector;

import java.io.File;
import java.io.FileInputStream;

import org.cyvirix.instafilter.GPUFilter;
import org.cyvirix.instafilter.filter.OnPostFilteredListener;
import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter;
import org.cyvirix.instafilter.filter.gpu.father.GPUImageTwoInputFilter;
import org.cyvirix.instafilter.filter.gpu.normal.GPUImageLookupFilter;
import org.cyvirix.instafilter.filter.gpu.normal.GPUImageToneCurveFilter;
import org.cyvirix.sysutillib.bitmap.BitmapUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as an ArtIEffect: it is configured from JSON, given a body bitmap, and can export its
 * composed frame. It also listens to its own layout changes.
 */
public class ArtBackForeWithFilterView extends View implements ArtIEffect, View.OnLayoutChangeListener {


    public ArtBackForeWithFilterView(Context context) {
        super(context);
        init(context);
    }

    public ArtBackForeWithFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArtBackForeWithFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Bitmap bodyBitmap;
    /**
     * One Paint is shared by every draw; innerDraw sets a color filter or xfermode just around the
     * draw that needs it and then clears it.
     */
    private Paint paint = new Paint();//绘制
    private PorterDuffXfermode xfermode2 = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    /**
     * DST_IN keeps the white fill only where the enlarged body has alpha (type 5); SCREEN,
     * MULTIPLY and DST_ATOP serve types 4, 6 and 10.
     */
    private PorterDuffXfermode xfermode1 = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private PorterDuffXfermode xfermode3 = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private PorterDuffXfermode xfermode4 = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);

    /**
     * Types with a branch in this class are 1 to 10; any other value draws the body with no
     * effect.
     */
    private int filterType;//效果类型

    /**
     * initPos 0 centres the body, 1 to 3 pin it to a right or bottom edge, and 4 pins it to the
     * top-left. Other values add no translation.
     */
    private int initPos; //init_pos
    /**
     * A positive withPercent scales the fitted body; heightPercent is used only when withPercent
     * is not positive.
     */
    private float withPercent,heightPercent; //w_percent，h_percent

    private RectF personRect;//body位置坐标（左上角，右下角）
    /**
     * Pairs are (left,top), (right,top), (left,bottom), (right,bottom) at indices 0-1, 2-3, 4-5
     * and 6-7.
     */
    private float[] personPoints;//personRect变为top,left,bottom,right四个坐标位置坐标

    private String acvPath;// curve路径
    private String mapPath;//f_map
    private String backPath;//背景
    private String forePath;//前景（全AE）
    private String multiPath;//multiply背景

    private int[] gColors;//渐变颜色数组

    private Bitmap userBg;//temp阶段背景（个人用户背景，用户数据可选）

    private Bitmap back,fore,multiBitmap;//背景（全AE）、前景（全AE）
    private ColorMatrixColorFilter grayFilter;

    private ArtNormalGestureDetector gestureDetector;//手势监听
    /**
     * Stays null until the first onDraw that has a usable body. After that, gestures and layout
     * changes post-concatenate onto it.
     */
    private Matrix transform;//绘制body的位置

    private String prefixPath;

    /**
     * Set only by setViewSize; drawing uses getWidth and getHeight instead.
     */
    public int mWidth;
    public int mHeight;

    /**
     * 初始化手势监听器
     *
     * @param context
     */
    private void init(Context context) {
        try {
            // Each gesture post-concatenates onto the current matrix, so it acts in view
            // coordinates on top of the existing placement. invalidate then redraws with the new
            // placement.
            gestureDetector = new ArtNormalGestureDetector(new ArtNormalGestureDetector.NormalGListenerImpl() {
                @Override
                public void normalRotate(float angle, float px, float py) {//旋转
                    try {
                        getTransform(ArtBackForeWithFilterView.this).postRotate(angle, px, py);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void normalScale(float scale, float px, float py) {//缩放
                    try {
                        getTransform(ArtBackForeWithFilterView.this).postScale(scale, scale, px, py);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void normalTranslate(float dx, float dy) {//平移
                    try {
                        getTransform(ArtBackForeWithFilterView.this).postTranslate(dx, dy);
                        invalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            paint.setDither(true);
            paint.setAntiAlias(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Listens to its own layout so a width change can rescale the body placement.
        addOnLayoutChangeListener(this);
    }

    private float getFloat(JSONObject json, String name) {
        try {
            // Reads the value as a string and then parses it, so both 0.5 and "0.5" work. A
            // missing or unparsable key gives 0, which for the percents means no extra scaling.
            return Float.valueOf(json.getString(name));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String getString(JSONObject json, String name) {
        try {
            return json.getString(name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // An empty string counts as "no asset" wherever the paths are checked with
        // TextUtils.isEmpty.
        return "";
    }

    private int getInt(JSONObject json, String name) {
        try {
            // A value such as "1.0" fails Integer.valueOf and falls back to 0.
            return Integer.valueOf(json.getString(name));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int getColor(JSONArray array, int i) {
        try {
            // Accepts forms like "#RRGGBB" or "#AARRGGBB". A bad entry becomes 0, which is fully
            // transparent.
            return Color.parseColor(array.getString(i));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void configFromJson(String prefixPath,String json) {
        try {
            this.prefixPath = prefixPath;
            JSONObject js = new JSONObject(json);
            filterType = getInt(js, "f_type");

            initPos = getInt(js, "init_pos");
            withPercent = getFloat(js, "w_percent");
            heightPercent = getFloat(js, "h_percent");

            acvPath = getString(js, "acvPath");
            mapPath = getString(js, "mapPath");
            backPath = getString(js, "backPath");
            forePath = getString(js, "forePath");
            multiPath = getString(js, "multiPath");

            // getJSONArray throws when "g_color" is absent. The outer catch then skips only the
            // colors, because all scalar fields are already assigned, and gColors keeps its
            // previous value.
            JSONArray array = js.getJSONArray("g_color");
            if (array != null && array.length() > 0) {
                gColors = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    gColors[i] = getColor(array, i);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBody(Bitmap bt, RectF rect) {
        personRect = rect;
        // With a null rect, personRect becomes null and personPoints is left unchanged.
        if (personRect != null) {
            float[] ps = new float[8];
            ps[0] = ps[4] = personRect.left;
            ps[1] = ps[3] = personRect.top;
            ps[2] = ps[6] = personRect.right;
            ps[5] = ps[7] = personRect.bottom;
            personPoints = ps;
        }

        configBody(bt);
    }

    @Override
    public void updateBodyContent(Bitmap bt) {
        configBody(bt);
    }

    private void configBody(Bitmap bt) {

        // The raw bitmap is stored first, so a redraw shows the unfiltered body until an async
        // filter delivers its result.
        bodyBitmap = bt;

        if (filterType == 2 && !TextUtils.isEmpty(acvPath)) {
            // The curve file path is prefixPath joined with acvPath. The return skips the later
            // branches, so only one filter ever applies.
            GPUFilter.asyncFilterForFilter(bodyBitmap, createACVCurveFilter(getContext(), prefixPath + File.separator + acvPath), new OnPostFilteredListener() {
                @Override
                public void postFiltered(Bitmap newBitmap) {
                    setBodyBitmap(newBitmap);
                    invalidate();
                }
            });
            return;
        }

        if (filterType == 3 && !TextUtils.isEmpty(mapPath)) {
            GPUFilter.asyncFilterForFilter(bodyBitmap, createFilterForTwoInputFilter(getContext(), prefixPath + File.separator + mapPath, GPUImageLookupFilter.class), new OnPostFilteredListener() {
                @Override
                public void postFiltered(Bitmap newBitmap) {
                    setBodyBitmap(newBitmap);
                    invalidate();
                }
            });
            return;
        }

        // The gradient runs on a mutable ARGB_8888 copy, so the bitmap passed in is never drawn
        // on.
        if (filterType == 7 && gColors != null) {
            try {
                Bitmap sbc = bodyBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(sbc);
                int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(sbc, 0, 0, paint);
                Paint pp = new Paint();
                // The horizontal gradient runs at half height from the left edge to the right
                // edge, with the colors spaced evenly. With two colors, the first sits at x=0 and
                // the second at the full width.
                pp.setShader(new LinearGradient(0, canvas.getHeight() / 2f, canvas.getWidth(), canvas.getHeight() / 2f, gColors, null, Shader.TileMode.CLAMP));
                // SRC_IN keeps gradient pixels only where the body already has alpha, so the
                // silhouette is tinted and transparent areas stay transparent.
                pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), pp);
                canvas.restoreToCount(sc);
                bodyBitmap = sbc;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            invalidate();
            return;
        }

        invalidate();
    }

    /**
     * If the .acv file cannot be read, the plain GPUImageFilter is returned instead, so the body
     * passes through unchanged.
     */
    private static GPUImageFilter createACVCurveFilter(Context context, String fileName) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
            toneCurveFilter.setFromAcvCurveFileInputStream(new FileInputStream(new File(fileName)));
            filter = toneCurveFilter;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return filter;
    }

    private static GPUImageFilter createFilterForTwoInputFilter(Context context, String suffixPath, Class<? extends GPUImageTwoInputFilter> classzz) {
        GPUImageFilter filter = new GPUImageFilter();
        try {
            // Reflection requires the given class to have an accessible no-argument constructor.
            GPUImageTwoInputFilter toneCurveFilter = classzz.newInstance();
            FileInputStream mapStream = new FileInputStream(new File(suffixPath));
            Bitmap blurBitmap;
            try {
                blurBitmap = BitmapFactory.decodeStream(mapStream);
            } finally {
                mapStream.close();
            }
            // An undecodable map image also falls back to the plain filter rather than a lookup
            // with no texture.
            if (blurBitmap == null) {
                return filter;
            }
            toneCurveFilter.setBitmap(blurBitmap);
            filter = toneCurveFilter;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return filter;

    }


    public void setViewSize(int width, int height) {
        // Passing -1 for either size keeps the view's current width or height for that dimension.
        this.mWidth = width == -1 ? getWidth() : width;
        this.mHeight = height == -1 ? getHeight() : height;

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        try {
            // Only the cached asset bitmaps are recycled, and they are nulled so innerDraw would
            // read them from file again. bodyBitmap and userBg are not touched here.
            if (back != null && !back.isRecycled()) {
                back.recycle();
                back = null;
            }
            if (fore != null && !fore.isRecycled()) {
                fore.recycle();
                fore = null;
            }
            if (multiBitmap != null && !multiBitmap.isRecycled()) {
                multiBitmap.recycle();
                multiBitmap = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void setUserBg(Bitmap bit) {
        userBg = bit;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        int vWidth = getWidth();
        int vHeight = getHeight();

        if (vWidth <= 0 || vHeight <= 0) {
            return;
        }

        // Runs before the body check because it returns early on its own when there is no body or
        // the matrix already exists.
        lazyTransMatrix(vWidth, vHeight);

        if (bodyBitmap == null) {
            return;
        }

        /**
         * bitmap已被释放时，从备份文件重新加载
         */
        if (bodyBitmap.isRecycled()) {
            try {
                // Reloads the body from "just.tmp" in the app's external files directory. The
                // existing transform is kept, so placement stays right only if that file has the
                // same pixel size.
                bodyBitmap = BitmapUtil.getImageFromSDFile(getContext(), getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "just.tmp");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (bodyBitmap == null || bodyBitmap.isRecycled()) {
            return;
        }

        innerDraw(canvas, transform, vWidth, vHeight, false);

    }

    private void innerDraw(Canvas canvas, Matrix bodyRatio, int vWidth, int vHeight, boolean isSaveType) {
        try {

            // The background file is read once and cached. Type 9 skips it and draws the user
            // background instead.
            if ((back == null || back.isRecycled()) && !TextUtils.isEmpty(backPath) &&
                    filterType != 9) {//temp阶段会绘制userbitmap
                back = BitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + backPath);
            }
            if (back != null) {//背景
                // When saving with type 8, the background is left out, so the exported bitmap
                // keeps a transparent backdrop.
                if (isSaveType && filterType == 8) {

                } else {
                    // The background is stretched to the full target rectangle; its aspect ratio
                    // is not kept.
                    canvas.drawBitmap(back, null, new RectF(0, 0, vWidth, vHeight), paint);
                }
            }
            if (filterType == 9 && userBg != null && !userBg.isRecycled()) {//temp阶段（用户背景）
                canvas.drawBitmap(userBg, null, new RectF(0, 0, vWidth, vHeight), paint);
            }
            // Type 5 draws, on an offscreen bitmap, a white copy of the body 10% larger than the
            // body itself, clipped to the body rectangle. The normal body is drawn over it later,
            // so the white appears as an outline.
            if (filterType == 5 && personPoints != null) {//填充颜色
                //离屏，要不分始终都有一个白色的框
                Bitmap cacheBitmap = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_8888);
                Canvas cacheCanvas = new Canvas(cacheBitmap);
                Matrix aa = new Matrix(bodyRatio);
                // The rectangle corners are mapped on a clone, so personPoints stays in
                // body-bitmap coordinates.
                float[] ps = personPoints.clone();
                aa.mapPoints(ps);

                Path p = new Path();
                // The path visits left-top, right-top, right-bottom and left-bottom, giving a
                // closed quad even after rotation.
                p.moveTo(ps[0], ps[1]);
                p.lineTo(ps[2], ps[3]);
                p.lineTo(ps[6], ps[7]);
                p.lineTo(ps[4], ps[5]);
                p.lineTo(ps[0], ps[1]);
                paint.setStyle(Paint.Style.FILL);

                RectF nRect = new RectF(personRect);
                aa.mapRect(nRect);//画布上实际的位置
                // Scales by 1.1 about the body's on-canvas centre. For a mapped rect centred at
                // (540,960), that corner point stays put and each edge moves 10% further from it.
                aa.postScale(1.1f, 1.1f, nRect.centerX(), nRect.centerY());

                paint.setColor(Color.WHITE);
                cacheCanvas.drawPath(p, paint);
                paint.setXfermode(xfermode1);

                // With DST_IN, the white fill survives only under the enlarged body's alpha.
                cacheCanvas.drawBitmap(bodyBitmap, aa, paint);
                paint.setXfermode(null);

                canvas.drawBitmap(cacheBitmap, null, new RectF(0, 0, vWidth, vHeight), paint);
            }
            // The grayscale filter is built once, set only for the body draw, and cleared right
            // after it, so the background and foreground keep their colors.
            if (filterType == 1) {//灰色
                if (grayFilter == null) {
                    ColorMatrix mat = new ColorMatrix();
                    mat.setSaturation(0);
                    grayFilter = new ColorMatrixColorFilter(mat);
                }
                paint.setColorFilter(grayFilter);
            }
            if (filterType == 4) {//screen
                paint.setXfermode(xfermode2);
            }
            // MULTIPLY applies the texture over the whole canvas, so it also darkens the
            // background already drawn, not only the body.
            if (filterType == 6 && !TextUtils.isEmpty(multiPath)) {//multi mod
                try {
                    if (multiBitmap == null || multiBitmap.isRecycled()) {
                        multiBitmap = BitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + multiPath);
                    }
                    canvas.drawBitmap(bodyBitmap, bodyRatio, paint);
                    paint.setXfermode(xfermode3);
                    canvas.drawBitmap(multiBitmap, null, new RectF(0, 0, vWidth, vHeight), paint);
                    paint.setXfermode(null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (filterType == 10) {//不做draw

            } else {
                // This plain body draw also covers types 5 and 9, on top of their white outline or
                // user background.
                canvas.drawBitmap(bodyBitmap, bodyRatio, paint);
            }

            if (filterType == 1) {//灰色
                paint.setColorFilter(null);
            }
            if (filterType == 4) {//screen
                paint.setXfermode(null);
            }


            if ((fore == null || fore.isRecycled()) && !TextUtils.isEmpty(forePath)) {
                fore = BitmapUtil.getImageFromSDFile(getContext(), prefixPath + File.separator + forePath);
            }
            if (fore != null) {//前景
                // In a separate layer, the foreground is drawn and then the body with DST_ATOP.
                // This keeps foreground pixels only where the body has alpha and shows the body
                // where the foreground is empty. The full foreground is then drawn over
                // everything.
                if (filterType == 10) {//dst_atop
                    int sc = canvas.saveLayer(0, 0, vWidth, vHeight, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(fore, null, new RectF(0, 0, vWidth, vHeight), paint);
                    paint.setXfermode(xfermode4);
                    canvas.drawBitmap(bodyBitmap, bodyRatio, paint);
                    paint.setXfermode(null);
                    canvas.restoreToCount(sc);
                }

                canvas.drawBitmap(fore, null, new RectF(0, 0, vWidth, vHeight), paint);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Body位置
     */
    private void lazyTransMatrix(int vWidth, int vHeight) {
        // Builds the matrix only once. Later size changes are handled by onLayoutChange and
        // gestures, not by rebuilding it.
        if (bodyBitmap == null || bodyBitmap.isRecycled() || transform != null) {
            return;
        }

        transform = new Matrix();

        int bodyWidth;
        int bodyHeight;

        boolean isRectBody = false;

        if (personRect != null && personRect.width() > 0 && personRect.height() > 0) {
            isRectBody = true;
            bodyWidth = (int) personRect.width();
            bodyHeight = (int) personRect.height();
        } else {
            bodyWidth = bodyBitmap.getWidth();
            bodyHeight = bodyBitmap.getHeight();
        }

        // Fits the body inside the view. Example: a 1080x1920 view and a 540x960 rect give
        // min(2,2)=2; w_percent 0.5 then gives 2*0.5*0.9=0.9.
        float scale = Math.min(vWidth / (float) bodyWidth, vHeight / (float) bodyHeight);

        if (withPercent > 0) {
            scale = scale * withPercent * 0.9f;
        } else if (heightPercent > 0) {
            scale = scale * heightPercent * 0.9f;
        }

        transform.postScale(scale, scale);

        if (initPos == 0) {
            // Continuing the example, the scaled size is 486x864, so x=(1080-486)/2=297 and
            // y=(1920-864)/2=528.
            float x = (vWidth - scale * bodyWidth) / 2;
            float y = (vHeight - scale * bodyHeight) / 2;
            transform.postTranslate(x, y);
        } else if (initPos == 1) {
            transform.postTranslate(vWidth - scale * bodyWidth, vHeight - scale * bodyHeight);
        } else if (initPos == 2) {
            transform.postTranslate(vWidth - scale * bodyWidth, 0);
        } else if (initPos == 3) {
            transform.postTranslate(0, vHeight - scale * bodyHeight);
        } else if (initPos == 4) {
            transform.postTranslate(0, 0);
        }

        // When a body rect exists, its mapped centre is moved to the view centre. This cancels the
        // initPos translation, so initPos only matters for a body without a rect.
        if (isRectBody) {
            RectF bout = new RectF(personRect);
            transform.mapRect(bout);

            final float dx = bout.centerX() - vWidth / 2f;
            final float dy = bout.centerY() - vHeight / 2f;

            transform.postTranslate(-dx, -dy);
        }

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if (transform != null) {

            int oldWidth = oldRight - oldLeft;
            int newWidth = right - left;
            if (oldWidth != newWidth) {
                // Scales about the origin by the width ratio alone. For example, 1080 to 540
                // halves the body's size and position, and height changes are ignored.
                float scale = newWidth / (float) oldWidth;
                transform.postScale(scale, scale);

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // If the detector throws, the event is reported as not handled.
            return gestureDetector.onTouchEvent(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public Bitmap saveBitmap(int saveWidth) {
        try {
            int vWidth = getWidth();
            int vHeight = getHeight();
            if (vWidth <= 0 || vHeight <= 0) {
                return null;
            }
            // Keeps the view's aspect ratio. A 1080x1920 view saved at width 720 gives height
            // 720/(1080/1920)=1280.
            int saveHeight = (int) (saveWidth / (vWidth / (float) vHeight));
            Bitmap newBitmap = Bitmap.createBitmap(saveWidth, saveHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);

            Matrix myTransForm = new Matrix();
            if (transform != null) {
                myTransForm.set(transform);
                // The on-screen matrix is copied and then scaled, 720/1080≈0.667 in the example,
                // so saving never moves the body on screen. With no matrix yet, the identity draws
                // the body at its pixel size.
                float scale = saveWidth / (float) vWidth;
                myTransForm.postScale(scale, scale);
            }
            innerDraw(canvas, myTransForm, newBitmap.getWidth(), newBitmap.getHeight(), true);
            return newBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setBodyBitmap(Bitmap bit) {
        // Called from the async filter callbacks to swap in the filtered body before invalidate.
        this.bodyBitmap = bit;
    }

    private Matrix getTransform(ArtBackForeWithFilterView prefilter) {
        // Returns the given instance's matrix, which is null before the first placement.
        return prefilter.transform;
    }


}
