/*
 * Draws an animated striped progress bar. dispatchDraw paints the filled part into a fresh bitmap
 * as wide as the progress, lays slanted stripes over it with SRC_IN so they show only inside that
 * fill, then copies the bitmap onto the view and recycles it. The first draw seeds rectPoints with
 * stripe positions and starts run(), which every 20 ms shifts each stripe 2 px right, wraps
 * stripes that leave the right edge behind the leftmost one, and invalidates. In square mode
 * onDraw first paints a grey rounded track with a dark outline, which the framework draws before
 * dispatchDraw's bar. Detaching or resizing clears the stripes so the next draw rebuilds them.
 */
package com.quaverel.videomaker.cutouteffect.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AminProgressBar extends View implements Runnable {

    public static final int MODE_TYPE_ROUND = 1;
    public static final int MODE_TYPE_SQUARE = 2;
    /**
     * Top-left x of each stripe, read by the draw pass and changed by run(), hence synchronized;
     * an empty list means the stripes are rebuilt on the next draw.
     */
    private final List<Point> rectPoints = Collections.synchronizedList(new ArrayList<Point>());
    // 当前进度
    private int mProgress = 50;
    // 最大进度
    private int MAX_PROGRESS = 100;

    /**
     * Any value other than MODE_TYPE_SQUARE takes the round branch in dispatchDraw.
     */
    private int MODE = MODE_TYPE_SQUARE;

    private float borderSize = 14;

    private int mBoxPadding = 30;

    private int mBoxSize = 30;
    private int mWidth;
    private int mHeight;
    private RectF rect;
    private float itemHeight;
    private Bitmap progressBitmap;
    /**
     * Shared by onDraw and dispatchDraw; each changes color and style for a while and puts them
     * back, so the STROKE style set in initCanvas stays the resting style.
     */
    private Paint paint;
    private Xfermode xfermode;

    public AminProgressBar(Context context) {
        this(context, null);
    }

    public AminProgressBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AminProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initCanvas();
    }

    private void initCanvas() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        paint.setStrokeMiter(0f);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(0xFFDF37DA);
        paint.setStrokeWidth(borderSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFilterBitmap(true);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void startMoving() {
        // Removing first keeps a single pending run() even if this is reached twice.
        removeCallbacks(this);
        postDelayed(this, 20);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
        rectPoints.clear();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Filled width in pixels, e.g. width 380 at 50 of 100 gives 190; forced to at least 1
        // because a bitmap cannot have zero width.
        int progress = (int) (getWidth() * mProgress * 1f / MAX_PROGRESS);
        if (progress == 0) {
            progress = 1;
        }
        progressBitmap = Bitmap.createBitmap(progress, getHeight(), Bitmap.Config.ARGB_8888);
        Canvas progressCanvas = new Canvas(progressBitmap);
        progressCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        final Paint.Style oldStyle = paint.getStyle();
        final int oldColor = paint.getColor();
        paint.setColor(0xFFDF37DA);
        paint.setStyle(Paint.Style.FILL);

        // With height 50 and border 14, rx = 18 is the corner radius and ry = 36 the bottom edge
        // of the fill.
        int rx = (int) ((getHeight() - borderSize) / 2);
        int ry = (int) (getHeight() - borderSize);
        RectF rectF;
        if (MODE == MODE_TYPE_SQUARE) {
            // Square mode fills the full width; the bitmap's own width cuts the fill off at the
            // progress.
            rectF = new RectF(borderSize, borderSize, getWidth() - borderSize, ry);
        } else {
            // When the fill is narrower than its corner diameter, the radius becomes half the
            // width and the bar is shrunk and centered vertically, e.g. progress 30 gives rx 15,
            // height 30 and a top offset of 3.
            if (progress < 2 * rx) {
                rx = progress / 2;
                int height = ry / 2 > rx ? 2 * rx : ry;
                int mtop = (ry - height) / 2;
                progress = progress < 2 * borderSize ? (int) borderSize * 2 : progress;
                rectF = new RectF(borderSize, mtop + borderSize, progress - borderSize, mtop + height);
            } else {
                rectF = new RectF(borderSize, borderSize, progress - borderSize, ry);
            }
        }
        progressCanvas.drawRoundRect(rectF, rx, rx, paint);
        // SRC_IN keeps stripe pixels only where the rounded fill was already drawn.
        paint.setXfermode(xfermode);
        paint.setColor(0xFF943FFF);

        // draw Progress
        if (rectPoints.isEmpty()) {
            // Enough stripes to cover the inner width plus spares: width 380 gives ceil(352 / 60)
            // + 1 = 7, and the loop adds 8 points at x = 0, 60, ..., 420.
            int count = (int) Math.ceil((getWidth() - borderSize * 2) * 1f / (mBoxPadding + mBoxSize)) + 1;
            for (int i = 0; i <= count; i++) {
                rectPoints.add(new Point((mBoxPadding + mBoxSize) * i, 0));
            }
            startMoving();
        }
        for (Point item : rectPoints) {

            Path path = new Path();
            path.moveTo(item.x, borderSize / 2);
            // The top edge runs from x to x + mBoxSize; the bottom edge is shifted left by
            // itemHeight / tan 60°, e.g. 43 / 1.732 ≈ 24.8 for height 50, giving a 60° slant.
            itemHeight = progressCanvas.getHeight() - borderSize / 2;
            path.lineTo((float) (item.x - itemHeight / Math.tan(Math.toRadians(60))), itemHeight);
            path.lineTo((float) (item.x - itemHeight / Math.tan(Math.toRadians(60)) + mBoxSize), progressCanvas.getHeight() - borderSize / 2);
            path.lineTo(item.x + mBoxSize, borderSize / 2);
            path.close();
            progressCanvas.drawPath(path, paint);
        }

        // Color and style are restored and the xfermode cleared before the bitmap is drawn, so it
        // is copied onto the view without SRC_IN.
        paint.setColor(oldColor);
        paint.setXfermode(null);
        paint.setStyle(oldStyle);
        paint.setColor(oldColor);
        canvas.drawBitmap(progressBitmap, 0f, 0f, paint);
        progressBitmap.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track is inset by half the stroke so its outline stays inside the view; the rect is
        // cached until onSizeChanged clears it.
        if (rect == null)
            rect = new RectF(borderSize / 2, borderSize / 2, getWidth() - borderSize / 2, getHeight() - borderSize / 2);
        if (MODE == MODE_TYPE_SQUARE) {
            final int oldColor = paint.getColor();
            paint.setColor(0xFF888888);
            final Paint.Style oldStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            final int radius = getHeight() / 2;
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setStyle(oldStyle);
            paint.setColor(0xFF333333);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setColor(oldColor);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Outside EXACTLY the view wants 380 px plus padding, capped by the parent's limit under
        // AT_MOST; height works the same way with 50 px.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            //计算出所需要的宽度
            int desiredWidth = getPaddingLeft() + getPaddingRight() + 380;
            if (widthMode == MeasureSpec.AT_MOST) {
                mWidth = Math.min(desiredWidth, widthSize);
            } else {
                mWidth = desiredWidth;
            }
        }
        //获取高
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //高的模式为精确的(match_parent,xxdp)
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            //计算出所需要的高度
            int desiredHeight = getPaddingTop() + getPaddingBottom() + 50;
            if (heightMode == MeasureSpec.AT_MOST) {
                mHeight = Math.min(desiredHeight, heightSize);
            } else {
                mHeight = desiredHeight;
            }
        }
        //一定要调用,否则测量会出错
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect = null;
        if (rectPoints != null) {
            rectPoints.clear();
        }
    }

    @Override
    public void run() {
        for (Point point : rectPoints) {
            // A stripe whose slanted left edge has passed the right edge is moved one spacing left
            // of the current leftmost stripe, so the set cycles without end.
            if (point.x - itemHeight / Math.tan(Math.toRadians(60)) > getWidth()) {
                int x = rectPoints.get(0).x;
                for (int i = 1; i < rectPoints.size(); i++) {
                    x = Math.min(x, rectPoints.get(i).x);
                }
                point.x = x - mBoxSize - mBoxPadding;
            } else {
                point.x += 2;
            }
        }
        // Reposting keeps the 20 ms loop going until removeCallbacks in onDetachedFromWindow or
        // startMoving.
        postDelayed(this, 20);
        invalidate();
    }

    public void setMODE(int MODE) {
        this.MODE = MODE;
    }

    public void setProgress(int progress) {
        // No invalidate here; the new value shows on the next frame that run() requests.
        this.mProgress = progress;
    }

}
