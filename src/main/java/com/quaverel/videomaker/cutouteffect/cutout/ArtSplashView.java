/*
 * Lets the user paint or erase a mask over a source image, with pinch zoom, one-finger panning,
 * undo/redo and a circular magnifier. onTouch maps screen touches into bitmap coordinates through
 * m_transformedPoints and records them as ArtTouchPath strokes in allPaths, keeping the segment
 * added since the last frame in mPath. onDraw then burns strokes into resultBitmap through
 * maskCanvas and composites it with sourceBitmap in one of three display modes. Undo and redo only
 * set useAllPath or redoType and invalidate, so the mask is rebuilt or extended on the next draw.
 * Nothing is drawn until setImageBitmap supplies a source, and edit-state changes reach the host
 * through SplashControlStateListener.
 */
package com.quaverel.videomaker.cutouteffect.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.utils.ArtSplashUtils;

import java.util.ArrayList;

/**
 * The view registers itself as its own touch listener in init, so every gesture goes through
 * onTouch. ScaleType.MATRIX leaves placement to imageMatrix, which onDraw passes explicitly when
 * drawing the source and mask bitmaps.
 */
public class ArtSplashView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * One paint does two jobs: it strokes paths into the mask, and it composites bitmaps in the
     * result mode and in getForeResultBitmap. Its xfermode and mask filter are therefore shared
     * mutable state that each of those places sets and then resets.
     */
    public Paint sPaint;
    /**
     * DST_IN keeps destination pixels only where the drawn shape is opaque, so drawing the white
     * disc with this paint crops the magnifier to a circle.
     */
    private Paint circlePaint;
    private Paint normalPaint;
    /**
     * Tints the mask in both onDraw and the magnifier using the colour matrix built in init.
     */
    private Paint maskPaint;
    /**
     * Draws the stroked ring around the magnifier's edge.
     */
    private Paint whiteCirclePaint;
    public Matrix imageMatrix;
    //绘图事件监听
    private ColorSplashImageViewOnTouch mListener;

    /**
     * resultBitmap is the editable mask at source size, and maskCanvas draws into it. maskBitmap
     * is the starting mask it is reset to. circleBitmap is the brush marker shown inside the
     * magnifier.
     */
    public Bitmap sourceBitmap, maskBitmap, resultBitmap, circleBitmap;
    public Canvas maskCanvas;
    public Canvas previewCanvas = null;
    /**
     * Cached white disc used with circlePaint to crop the magnifier. It is rebuilt in onDraw when
     * missing.
     */
    public Bitmap previewCircleBitmap = null;
    /**
     * allPaths holds every committed stroke in order and is what a full replay redraws. undoPaths
     * is a stack of strokes removed by undo, and it is emptied when a new stroke starts.
     * curPathList is what a redo replays; after each add-and-trim it holds at most curPathSize -
     * 1, which is one path.
     */
    public ArrayList<ArtTouchPath> allPaths = new ArrayList<>(), curPathList = new ArrayList<>(), undoPaths = new ArrayList<>();
    /**
     * When true, the next onDraw clears the mask back to maskBitmap and redraws every stroke in
     * allPaths.
     */
    private boolean useAllPath = false;
    private int curPathSize = 2;
    /**
     * curPath is the stroke in progress and is null between strokes. mPath holds only the part
     * added since the last frame, so onDraw strokes just the new segment instead of the whole
     * path.
     */
    private ArtTouchPath curPath = null, mPath = new ArtTouchPath();


    /**
     * The brush width is in screen pixels. It is divided by appliedScale when a stroke starts, so
     * a stroke looks equally wide at any zoom.
     */
    private int strockwidth = 30, previewDiffer = 30, previewBitmapWidth = 10;

    /**
     * Edge mode currently applied to sPaint: 1 is a hard edge, 2 is a blurred edge.
     */
    private int paintBrushStyle = 1;

    /**
     * 1 means the finger just went down, 2 means a stroke is being drawn, 3 means the finger is
     * up. onDraw turns 1 into 0 after one magnifier frame, so the magnifier shows on the press and
     * then only while drawing.
     */
    private int touchStatus = 3;
    /**
     * Selects how onDraw updates the mask. 0 draws only the incremental segment, 1 replays
     * curPathList after a redo, and 2 is set on undo so the full replay switches itself off.
     * onDraw resets it to 0 after each update.
     */
    private int redoType = 0;
    /**
     * Mode stamped on each new stroke: 1 adds to the mask, 2 erases from it.
     */
    private int procMode = 1;
    /**
     * True while a second finger is down. It stops both mask updates in onDraw and stroke drawing
     * in onTouch.
     */
    private boolean isZoomMoveMode = false;
    private boolean isChanged = false;

    //图片操作相关变量
    public PointF lastTouchPoint = new PointF(), pinchMidPoint = new PointF(), lastDrawPoint = new PointF();
    /**
     * scale is the committed zoom, and scaleOffset is pinch change not yet folded into it;
     * resetMatrix uses their sum. A pinchSpacing of 0 means the next multi-finger move first
     * records the finger distance.
     */
    public float scaleOffset = 0, defaultScale = 1, scale = 1, pinchSpacing = 0;
    public float[] defaultTranslate = {0, 0}, translate = {0, 0};
    /**
     * Left, top, right and bottom of the view rectangle after imageMatrix is applied. onTouch uses
     * them to map screen points back into bitmap coordinates.
     */
    public float[] m_transformedPoints = new float[4];
    /**
     * The clamped zoom that resetMatrix last applied. New strokes divide the brush width by it.
     */
    public float appliedScale = 1;
    public boolean needsMatrixReset = true;
    public int lastPointerCount = 0;
    private boolean isMoveMode = false;
    private boolean isBlackWhiteMode = false;
    private boolean isAddMode = true;
    private boolean isAddStop = false;
    private boolean isShowResultMode = false;
    private boolean isRunning = true;
    public boolean canUndo = false, canRedo = false, canReset = false, canChangePosition = false;
    /**
     * lastX and lastY are the raw down position. minDis is the touch slop a finger must move past
     * before a stroke begins.
     */
    private float lastX, lastY, minDis = 3.0f;
    /**
     * Set when a second finger lands and cleared only on ACTION_UP. Drawing therefore stays off
     * for the rest of the gesture, even after going back to one finger.
     */
    private boolean usedTwo = false;
    public Context context;

    //编辑状态监听
    public SplashControlStateListener controlStateListener;

    public ArtSplashView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ArtSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Clears the canvas first so the mask replaces earlier strokes rather than blending with them.
     * With no mask the canvas is only cleared.
     */
    private void drawMaskBmp(Canvas c) {
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            return;
        }
        // It is drawn at the origin without scaling, so its pixels line up one to one with
        // resultBitmap.
        c.drawBitmap(maskBitmap, 0, 0, null);
    }

    /**
     * Called by both constructors. It builds the paints, makes the view focusable, installs the
     * touch listener, loads the marker image and reads the touch slop from the platform.
     */
    private void init() {
        sPaint = new Paint();
        sPaint.setColor(0xFFFFFFFF);
        sPaint.setStrokeWidth(strockwidth);
        sPaint.setAlpha(0xFF);
        sPaint.setAntiAlias(true);
        sPaint.setDither(true);
        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeJoin(Paint.Join.ROUND);
        sPaint.setStrokeCap(Paint.Cap.ROUND);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(1);
        circlePaint.setColor(0xFFFFFFFF);
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        normalPaint = new Paint();
        normalPaint.setDither(true);
        normalPaint.setAntiAlias(true);

        whiteCirclePaint = new Paint();
        whiteCirclePaint.setAntiAlias(true);
        whiteCirclePaint.setStyle(Paint.Style.STROKE);
        whiteCirclePaint.setColor(0xFFFFFFFF);
        whiteCirclePaint.setStrokeWidth(5);

        maskPaint = new Paint();
        // Every output channel depends only on source alpha. Red and green are fixed fractions of
        // it, blue is zero, and alpha is half of it. Opaque mask pixels become a half-transparent
        // tint, and transparent pixels stay invisible whatever their colour.
        float[] matrix = new float[]{
                0.000f, 0.000f, 0.000f, 0.957f, 0.000f,    // red
                0.000f, 0.000f, 0.000f, 0.690f, 0.000f,    // green
                0.000f, 0.000f, 0.000f, 0.000f, 0.000f,    // blue
                0.000f, 0.000f, 0.000f, 0.500f, 0.000f,    // alpha
        };

        ColorMatrix cm = new ColorMatrix(matrix);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        maskPaint.setColorFilter(filter);
        maskPaint.setAntiAlias(true);

        //可以获得焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setScaleType(ImageView.ScaleType.MATRIX);

        // If decoding fails, circleBitmap stays null and the magnifier simply skips drawing the
        // marker.
        try {
            circleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.art_splash_circle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        imageMatrix = this.getImageMatrix();
        // Replaces the default of 3.0 with the device's scaled touch slop.
        minDis = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Needs a second pointer. onTouch calls it only when pointerCount is above 1.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //计算连点之间的中间点
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the first two pointers, so it is used only in ACTION_POINTER_DOWN, where at
        // least two are down.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void recycleBitmap(Bitmap bmp) {
        // Null and already-recycled bitmaps are skipped, and any exception from recycle is
        // swallowed.
        try {
            if (null != bmp && (!bmp.isRecycled()))
                bmp.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //释放资源
    public void dispose(boolean recycleDestBmp) {
        // Once false, onDraw returns right after the superclass draw, so the cleared fields are
        // never used again.
        isRunning = false;
        // The source and mask are only dropped, not recycled here; they belong to whoever passed
        // them to setImageBitmap.
        sourceBitmap = null;
        maskBitmap = null;
        curPath = null;
        maskCanvas = null;
        previewCanvas = null;
        // The mask result is recycled only on request, because getResultBitmap may have handed it
        // out.
        if (recycleDestBmp) {
            recycleBitmap(resultBitmap);
        }
        resultBitmap = null;
        recycleBitmap(circleBitmap);

        if (previewCircleBitmap != null && !previewCircleBitmap.isRecycled()) {
            previewCircleBitmap.recycle();
        }
        previewCircleBitmap = null;
    }

    /*****************************************
     * 功    能：视图重绘
     *****************************************/
    @Override
    public void onDraw(Canvas canvas) {
        // The superclass draws any drawable set on the ImageView. Its failures are swallowed so
        // the custom drawing below still runs.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!isRunning) {
            return;
        }

        try {
            // Result mode shows the cut-out: source pixels where the mask is opaque and
            // transparency elsewhere. No strokes are applied to the mask in this mode.
            if (isShowResultMode) {
                // needsMatrixReset starts true, so the first draw builds the matrix once the view
                // has a size.
                if (needsMatrixReset) {
                    needsMatrixReset = false;
                    resetMatrix();
                }

                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return;
                }

                // The mask is recreated lazily at source size and reset to maskBitmap if it was
                // recycled or never made.
                if (resultBitmap == null || resultBitmap.isRecycled()) {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    maskCanvas = new Canvas(resultBitmap);
                    drawMaskBmp(maskCanvas);
                }

                // The layer confines DST_IN to the source just drawn inside it, so only that
                // source is masked and the content beneath the view is untouched.
                if (resultBitmap != null && (!resultBitmap.isRecycled())) {
                    //区域A，原图
                    int layerID = canvas.saveLayer(0, 0, canvas.getWidth(),
                            canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                    //图片重绘
                    canvas.drawBitmap(sourceBitmap, imageMatrix, sPaint);
                    //区域B
                    sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(resultBitmap, imageMatrix, sPaint);
                    sPaint.setXfermode(null);
                    canvas.restoreToCount(layerID);
                }
            } else if (isBlackWhiteMode) {
                // Black-and-white mode shows the raw mask on black instead of the source. Strokes
                // are applied exactly as in the normal branch.
                canvas.drawColor(Color.BLACK);

                if (needsMatrixReset) {
                    needsMatrixReset = false;
                    resetMatrix();
                }

                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return;
                }

                if (resultBitmap == null || resultBitmap.isRecycled()) {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    maskCanvas = new Canvas(resultBitmap);
                    drawMaskBmp(maskCanvas);
                }

                if (resultBitmap == null || resultBitmap.isRecycled()) {
                    return;
                }

                // While zooming or panning the mask is left alone. Any segment waiting in mPath is
                // drawn once stroking resumes.
                if (!isZoomMoveMode && (!isMoveMode)) {
                    ArrayList<ArtTouchPath> lastPaths = curPathList;
                    int viewMode = paintBrushStyle;

                    // A full rebuild after undo or restore: the mask is cleared back to maskBitmap
                    // and every stroke is replayed with its own edge mode, width and add-or-erase
                    // mode.
                    if (useAllPath) {
                        float straok;
                        drawMaskBmp(maskCanvas);
                        for (ArtTouchPath path : allPaths) {
                            if (path == null || path.isEmpty()) {
                                continue;
                            }
                            int pathMode = path.getEdgeMode();
                            setPaintEdgeStyle(pathMode);
                            if (pathMode == 2) {
                                straok = path.getStrockWidth();
                                // Blurred strokes are drawn 5 pixels thinner, with a minimum of 1.
                                // For example, width 30 becomes 25, and width 4 gives -1, which is
                                // raised to 1.
                                straok = (straok - 5) < 1 ? 1 : (straok - 5);
                                sPaint.setStrokeWidth(straok);
                            } else {
                                sPaint.setStrokeWidth(path.getStrockWidth());
                            }

                            // A stroke with path mode 1 paints white into the mask; any other mode
                            // clears pixels, erasing the mask.
                            if (path.getPathMode() == 1) {
                                sPaint.setXfermode(null);
                            } else {
                                sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            maskCanvas.drawPath(path, sPaint);
                        }

                        // The xfermode is put back to match the current add or erase mode, because
                        // the incremental segment drawing uses sPaint's xfermode as it stands.
                        if (isAddMode) {
                            sPaint.setXfermode(null);
                        } else {
                            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        }

                        // Only an undo (redoType 2) switches the full replay off here.
                        if (redoType == 2) {
                            useAllPath = false;
                        }

                        if (controlStateListener != null) {
                            controlStateListener.onProcessFinish();
                        }
                    } else if (redoType == 1) {
                        float straok;
                        for (ArtTouchPath path : lastPaths) {
                            if (path == null || path.isEmpty()) {
                                continue;
                            }
                            int pathMode = path.getEdgeMode();
                            setPaintEdgeStyle(pathMode);
                            if (pathMode == 2) {
                                straok = path.getStrockWidth();
                                straok = (straok - 5) < 1 ? 1 : (straok - 5);
                                sPaint.setStrokeWidth(straok);
                            } else {
                                sPaint.setStrokeWidth(path.getStrockWidth());
                            }
                            if (path.getPathMode() == 1) {
                                sPaint.setXfermode(null);
                            } else {
                                sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            maskCanvas.drawPath(path, sPaint);
                        }

                        if (isAddMode) {
                            sPaint.setXfermode(null);
                        } else {
                            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        }

                        if (controlStateListener != null) {
                            controlStateListener.onProcessFinish();
                        }
                    } else if (mPath != null && (!mPath.isEmpty()) && curPath != null && (!curPath.isEmpty())) {
                        int pathMode = curPath.getEdgeMode();
                        setPaintEdgeStyle(pathMode);
                        if (pathMode == 2) {
                            float straok = curPath.getStrockWidth();
                            straok = (straok - 5) < 1 ? 1 : (straok - 5);
                            sPaint.setStrokeWidth(straok);
                        } else {
                            sPaint.setStrokeWidth(curPath.getStrockWidth());
                        }
                        maskCanvas.drawPath(mPath, sPaint);
                        mPath.reset();
                        mPath.moveTo(lastDrawPoint.x, lastDrawPoint.y);
                    }

                    // Every update leaves redoType at 0, and the edge style goes back to the brush
                    // setting so replayed strokes don't change the next stroke's look.
                    redoType = 0;
                    //恢复之前的绘制模式
                    setPaintEdgeStyle(viewMode);
                }


                // The mask is drawn untinted with the same matrix, so its white areas show
                // directly against the black background.
                canvas.drawBitmap(resultBitmap, imageMatrix, null);

                // draw preview canvas
                if (mListener != null) {
                    // The magnifier is drawn only when a touch listener is set, a preview canvas
                    // is supplied and a finger is down or drawing.
                    if ((touchStatus == 2 || touchStatus == 1)
                            && previewCanvas != null) {
                        ArtTouchPath path = curPath;
                        // Without a stroke in progress, the last committed stroke sets the lens
                        // size; if there are no strokes at all, the magnifier is not drawn.
                        if (path == null || path.isEmpty()) {
                            if (allPaths.size() > 0) {
                                path = allPaths.get(allPaths.size() - 1);
                            } else {
                                return;
                            }
                        }
                        int width = previewCanvas.getWidth();
                        // Side of the square, in source pixels, that is copied into the preview.
                        // It is derived from the stroke width and the preview width.
                        int diameter = (int) (width * (path.getStrockWidth() / 100));
                        int newDiameter = 100;
                        // The square is clamped to the source size, and the marker grows in
                        // proportion. For example, a diameter of 90 on a 60-pixel-wide source
                        // gives newDiameter = 90 * 100 / 60 = 150 and diameter = 60.
                        if (diameter > sourceBitmap.getWidth()) {
                            newDiameter = diameter * 100 / sourceBitmap.getWidth();
                            diameter = sourceBitmap.getWidth();
                        } else if (diameter > sourceBitmap.getHeight()) {
                            newDiameter = diameter * 100 / sourceBitmap.getHeight();
                            diameter = sourceBitmap.getHeight();
                        }

                        previewCanvas.drawColor(Color.BLACK);
                        // The square is centred on the last drawn point in bitmap coordinates and
                        // stretched over the whole preview. Any part outside the source stays
                        // black from the fill above.
                        Rect srcRect = new Rect((int) (lastDrawPoint.x - diameter / 2f), (int) (lastDrawPoint.y - diameter / 2f), (int) (lastDrawPoint.x + diameter / 2f), (int) (lastDrawPoint.y + diameter / 2f));
                        Rect desRect = new Rect(0, 0, previewCanvas.getWidth(), previewCanvas.getHeight());
                        previewCanvas.drawBitmap(sourceBitmap, srcRect, desRect, null);
                        // The tinted mask is overlaid on the magnified source, so the preview
                        // matches the main view's normal-mode look.
                        previewCanvas.drawBitmap(resultBitmap, srcRect, desRect, maskPaint);

                        if (circleBitmap != null && (!circleBitmap.isRecycled())) {
                            // The brush marker is centred in the preview at newDiameter pixels
                            // square, which is 100 unless the source clamp above enlarged it.
                            previewCanvas.drawBitmap(circleBitmap, new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight()), new Rect((int) ((width - newDiameter) / 2f), (int) ((width - newDiameter) / 2f), (int) ((width + newDiameter) / 2f), (int) ((width + newDiameter) / 2f)), normalPaint);
                        }

                        // The disc is rebuilt when it is missing or recycled, or when
                        // circleBitmap's width differs from the preview width.
                        if (previewCircleBitmap == null || (previewCircleBitmap.isRecycled())
                                || circleBitmap.getWidth() != width) {
                            recycleBitmap(previewCircleBitmap);
                            previewCircleBitmap = Bitmap
                                    .createBitmap(width, width, Bitmap.Config.ARGB_4444);
                            Canvas bitmapCanvas = new Canvas(previewCircleBitmap);
                            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            Paint mPaint = new Paint();
                            mPaint.setStyle(Paint.Style.FILL);
                            mPaint.setColor(Color.WHITE);
                            bitmapCanvas.drawCircle(width / 2f, width / 2f, width / 2f - 1,
                                    mPaint);
                        }
                        // The DST_IN paint keeps preview pixels inside the white disc only. The
                        // ring is then stroked just inside its edge.
                        previewCanvas.drawBitmap(previewCircleBitmap, 0, 0, circlePaint);
                        previewCanvas.drawCircle(width / 2f, width / 2f, width / 2f - 3, whiteCirclePaint);

                        // A press gets exactly one magnifier frame; after that the magnifier is
                        // drawn only while status 2 marks active drawing.
                        if (touchStatus == 1) {
                            touchStatus = 0;
                        }
                    }
                }
            } else {
                // Normal mode: the source is drawn first, then the tinted mask over it, both
                // through imageMatrix so they stay aligned.
                canvas.drawColor(Color.TRANSPARENT);

                if (needsMatrixReset) {
                    needsMatrixReset = false;
                    resetMatrix();
                }

                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    return;
                }

                if (resultBitmap == null || resultBitmap.isRecycled()) {
                    resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    maskCanvas = new Canvas(resultBitmap);
                    drawMaskBmp(maskCanvas);
                }

                if (resultBitmap == null || resultBitmap.isRecycled()) {
                    return;
                }

                // These stroke updates follow the same rules as the black-and-white branch: full
                // replay, then redo replay, then the incremental segment.
                if (!isZoomMoveMode && !isMoveMode) {
                    ArrayList<ArtTouchPath> lastPaths = curPathList;
                    int viewMode = paintBrushStyle;

                    if (useAllPath) {
                        //可撤销操作，过来的轨迹画笔并非实际的前端View的画笔，需要修改模式
                        float straok;
                        drawMaskBmp(maskCanvas);
                        for (ArtTouchPath path : allPaths) {
                            if (path == null || path.isEmpty()) {
                                continue;
                            }
                            int pathMode = path.getEdgeMode();
                            setPaintEdgeStyle(pathMode);
                            if (pathMode == 2) {
                                straok = path.getStrockWidth();
                                straok = (straok - 5) < 1 ? 1 : (straok - 5);
                                sPaint.setStrokeWidth(straok);
                            } else {
                                sPaint.setStrokeWidth(path.getStrockWidth());
                            }

                            if (path.getPathMode() == 1) {
                                sPaint.setXfermode(null);
                            } else {
                                sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            maskCanvas.drawPath(path, sPaint);
                        }

                        if (isAddMode) {
                            sPaint.setXfermode(null);
                        } else {
                            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        }

                        if (redoType == 2) {
                            useAllPath = false;
                        }

                        if (controlStateListener != null) {
                            controlStateListener.onProcessFinish();
                        }
                    } else if (redoType == 1) {
                        float straok;
                        for (ArtTouchPath path : lastPaths) {
                            if (path == null || path.isEmpty()) {
                                continue;
                            }
                            int pathMode = path.getEdgeMode();
                            setPaintEdgeStyle(pathMode);
                            if (pathMode == 2) {
                                straok = path.getStrockWidth();
                                straok = (straok - 5) < 1 ? 1 : (straok - 5);
                                sPaint.setStrokeWidth(straok);
                            } else {
                                sPaint.setStrokeWidth(path.getStrockWidth());
                            }
                            if (path.getPathMode() == 1) {
                                sPaint.setXfermode(null);
                            } else {
                                sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            maskCanvas.drawPath(path, sPaint);
                        }

                        if (isAddMode) {
                            sPaint.setXfermode(null);
                        } else {
                            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        }

                        if (controlStateListener != null) {
                            controlStateListener.onProcessFinish();
                        }
                    } else if (mPath != null && (!mPath.isEmpty()) && curPath != null && (!curPath.isEmpty())) {
                        // Same incremental step as the black-and-white branch; the blur inset and
                        // the mPath restart apply here too.
                        float straok;
                        int pathMode = curPath.getEdgeMode();
                        setPaintEdgeStyle(pathMode);
                        if (pathMode == 2) {
                            straok = curPath.getStrockWidth();
                            straok = (straok - 5) < 1 ? 1 : (straok - 5);
                            sPaint.setStrokeWidth(straok);
                        } else {
                            sPaint.setStrokeWidth(curPath.getStrockWidth());
                        }
                        maskCanvas.drawPath(mPath, sPaint);
                        mPath.reset();
                        mPath.moveTo(lastDrawPoint.x, lastDrawPoint.y);
                    }

                    redoType = 0;
                    //恢复之前的绘制模式
                    setPaintEdgeStyle(viewMode);
                }

                canvas.drawBitmap(sourceBitmap, imageMatrix, null);
                // maskPaint tints by mask alpha, so erased areas show the plain source.
                canvas.drawBitmap(resultBitmap, imageMatrix, maskPaint);

                // draw preview canvas
                if (mListener != null) {
                    // Same magnifier as the black-and-white branch. The displayed main image
                    // differs between the modes, but this preview always shows source plus tinted
                    // mask.
                    if ((touchStatus == 2 || touchStatus == 1)
                            && previewCanvas != null) {
                        ArtTouchPath path = curPath;
                        if (path == null || path.isEmpty()) {
                            if (allPaths.size() > 0) {
                                path = allPaths.get(allPaths.size() - 1);
                            } else {
                                return;
                            }
                        }
                        int width = previewCanvas.getWidth();
                        int diameter = (int) (width * (path.getStrockWidth() / 100));
                        int newDiameter = 100;
                        if (diameter > sourceBitmap.getWidth()) {
                            newDiameter = diameter * 100 / sourceBitmap.getWidth();
                            diameter = sourceBitmap.getWidth();
                        } else if (diameter > sourceBitmap.getHeight()) {
                            newDiameter = diameter * 100 / sourceBitmap.getHeight();
                            diameter = sourceBitmap.getHeight();
                        }

                        previewCanvas.drawColor(Color.BLACK);
                        Rect srcRect = new Rect((int) (lastDrawPoint.x - diameter / 2f), (int) (lastDrawPoint.y - diameter / 2f), (int) (lastDrawPoint.x + diameter / 2f), (int) (lastDrawPoint.y + diameter / 2f));
                        Rect desRect = new Rect(0, 0, previewCanvas.getWidth(), previewCanvas.getHeight());
                        previewCanvas.drawBitmap(sourceBitmap, srcRect, desRect, null);
                        previewCanvas.drawBitmap(resultBitmap, srcRect, desRect, maskPaint);

                        if (circleBitmap != null && (!circleBitmap.isRecycled())) {
                            previewCanvas.drawBitmap(circleBitmap, new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight()), new Rect((int) ((width - newDiameter) / 2f), (int) ((width - newDiameter) / 2f), (int) ((width + newDiameter) / 2f), (int) ((width + newDiameter) / 2f)), normalPaint);
                        }


                        //first create the preview circle bitmap
                        if (previewCircleBitmap == null || (previewCircleBitmap.isRecycled())
                                || circleBitmap.getWidth() != width) {
                            recycleBitmap(previewCircleBitmap);
                            previewCircleBitmap = Bitmap
                                    .createBitmap(width, width, Bitmap.Config.ARGB_4444);
                            Canvas bitmapCanvas = new Canvas(previewCircleBitmap);
                            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            Paint mPaint = new Paint();
                            mPaint.setStyle(Paint.Style.FILL);
                            mPaint.setColor(Color.WHITE);
                            bitmapCanvas.drawCircle(width / 2f, width / 2f, width / 2f - 1,
                                    mPaint);
                        }

                        previewCanvas.drawBitmap(previewCircleBitmap, 0, 0, circlePaint);
                        previewCanvas.drawCircle(width / 2f, width / 2f, width / 2f - 3, whiteCirclePaint);

                        if (touchStatus == 1) {
                            touchStatus = 0;
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*****************************************
     * 功    能：手指触摸监听
     *****************************************/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action separates ACTION_POINTER_DOWN and ACTION_POINTER_UP from the pointer
        // index bits.
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        // Maps the touch into image coordinates by inverting the matrix on the view rectangle. For
        // example, at zoom 2 centred in a 1000-wide view, the rectangle spans -500 to 1500, so a
        // touch at screen x 0 maps to (0 + 500) / 2000 * 1000 = 250.
        float x = (event.getX() - m_transformedPoints[0]) / (m_transformedPoints[2] - m_transformedPoints[0]) * this.getWidth();
        float y = (event.getY() - m_transformedPoints[1]) / (m_transformedPoints[3] - m_transformedPoints[1]) * this.getHeight();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Any pinch offset left from the previous gesture is folded into scale before the
                // matrix is recomputed.
                scale += scaleOffset;
                touchStatus = 1;
                isZoomMoveMode = false;
                lastTouchPoint.set(event.getX(), event.getY());
                lastDrawPoint.set(x, y);
                scaleOffset = 0;
                lastPointerCount = 1;
                // Refreshes m_transformedPoints so the next moves map against the current matrix.
                resetMatrix();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // At a pointer-down at least two pointers are present, so this test always passes.
                // Zooming takes over, and usedTwo disables drawing until every finger lifts.
                if (pointerCount >= 1) {
                    usedTwo = true;
                    isZoomMoveMode = true;
                    scale += scaleOffset;
                    scaleOffset = 0;
                    pinchSpacing = 0;
                    midPoint(pinchMidPoint, event);
                    lastPointerCount = pointerCount;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //防止手指变化过程中，坐标移动的突兀现象
                if (lastPointerCount != pointerCount) {
                    // The first move after the finger count changes only records the count, so no
                    // delta is taken across different sets of fingers.
                    lastPointerCount = pointerCount;
                    return true;
                }

                if (isZoomMoveMode) {
                    if (null != mListener) {
                        // During a zoom the listener is told the pointer went up on every move, at
                        // the last drawn point in bitmap coordinates.
                        mListener.onColorSplashImageViewSinglePointerTouchUp(lastDrawPoint);
                    }
                    // 移动和缩放
                    if (pointerCount > 1) {
                        // The first two-finger move only seeds the distance, so that move's offset
                        // is 0.
                        if (pinchSpacing == 0) {
                            pinchSpacing = spacing(event);
                            lastTouchPoint.set(event.getX(), event.getY());
                        }

                        float newSpacing = spacing(event);
                        // The relative change in finger distance is added to the offset. For
                        // example, spacing 200 growing to 220 adds 0.1.
                        scaleOffset += newSpacing / pinchSpacing - 1;
                        pinchSpacing = newSpacing;

                        // Panning follows the first pointer's movement since the last event.
                        translate[0] += event.getX() - lastTouchPoint.x;
                        translate[1] += event.getY() - lastTouchPoint.y;
                        lastTouchPoint.set(event.getX(), event.getY());
                        resetMatrix();

                        // The listener is notified only when the flag turns on, not on every move.
                        if (!canReset) {
                            canReset = true;
                            if (controlStateListener != null) {
                                controlStateListener.onResetStateChanged(true);
                            }
                        }

                        if (!canChangePosition) {
                            canChangePosition = true;
                            if (controlStateListener != null) {
                                controlStateListener.onPositionStateChanged(true);
                            }
                        }

                        invalidate();
                    }
                } else if (isMoveMode) {
                    //移动
                    float tx = event.getX() - lastTouchPoint.x;
                    float ty = event.getY() - lastTouchPoint.y;
                    translate[0] += tx;
                    translate[1] += ty;

                    lastTouchPoint.set(event.getX(), event.getY());
                    resetMatrix();

                    if (!canReset) {
                        canReset = true;
                        if (controlStateListener != null) {
                            controlStateListener.onResetStateChanged(true);
                        }
                    }

                    if (!canChangePosition) {
                        canChangePosition = true;
                        if (controlStateListener != null) {
                            controlStateListener.onPositionStateChanged(true);
                        }
                    }

                    invalidate();
                } else {
                    //单指绘制路径
                    float disX = event.getX();
                    float disY = event.getY();
                    // The slop is measured from the down position, because lastX and lastY are set
                    // only on ACTION_DOWN. Drawing is also blocked after a second finger, in
                    // result mode, or when setAddStop(true) is in effect.
                    if ((Math.abs(disX - lastX) > minDis || Math.abs(disY - lastY) > minDis)
                            && (!usedTwo) && (!isShowResultMode) && (!isAddStop)) {

                        // The first qualifying move starts a stroke and records the current mode,
                        // edge style and width on it.
                        if (curPath == null) {
                            curPath = new ArtTouchPath();
                            curPath.reset();
                            // A new stroke discards the redo history.
                            undoPaths.clear();
                            curPath.setPathMode(procMode);
                            curPath.setEdgeMode(paintBrushStyle);
                            // The width is stored in bitmap units. For example, brush 30 at zoom 2
                            // gives 15, which still appears 30 pixels wide on screen.
                            curPath.setStrockWidth(strockwidth / appliedScale);
                            curPathList.add(curPath);
                            allPaths.add(curPath);
                            // Add-then-trim keeps curPathList at one entry: the newest stroke.
                            if (curPathList.size() >= curPathSize) {
                                curPathList.remove(0);
                            }

                            mPath.reset();
                            mPath.moveTo(x, y);
                            curPath.moveTo(x, y);

                            // The listener hears about each of these flags only when it changes
                            // state.
                            if (canRedo) {
                                canRedo = false;
                                if (controlStateListener != null) {
                                    controlStateListener.onReDoStateChanged(false);
                                }
                            }

                            if (!canReset) {
                                canReset = true;
                                if (controlStateListener != null) {
                                    controlStateListener.onResetStateChanged(true);
                                }
                            }

                            if (!canUndo) {
                                canUndo = true;
                                if (controlStateListener != null) {
                                    controlStateListener.onUnDoStateChanged(true);
                                }
                            }

                            resetMatrix();
                        }

                        // The 3-unit step is in bitmap coordinates, so smaller moves don't extend
                        // the curve or trigger a redraw.
                        float distance = Math.abs(lastDrawPoint.y - y);
                        if (Math.abs(lastDrawPoint.x - x) >= 3 || distance >= 3) {
                            if (null != mListener) {
                                // The listener receives raw view coordinates, not the mapped
                                // bitmap ones.
                                mListener.onTouchPointer(new PointF(event.getX(), event.getY()));
                            }
                            // The previous point's midpoint is the control point, which smooths
                            // the curve. mPath and curPath get the same segment.
                            float midy = (lastDrawPoint.y + y) / 2;
                            float midx = (lastDrawPoint.x + x) / 2;
                            mPath.quadTo(midx, midy, x, y);
                            curPath.quadTo(midx, midy, x, y);

                            touchStatus = 2;
                            lastTouchPoint.set(event.getX(), event.getY());
                            lastDrawPoint.set(x, y);

                            isChanged = true;
                            invalidate();
                        }
                        mPath.addPoint(x, y);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // Clearing curPath ends the stroke, so the next qualifying move starts a new one.
                curPath = null;
                // Drawing is allowed again for the next gesture.
                usedTwo = false;
                touchStatus = 3;
                lastTouchPoint.set(event.getX(), event.getY());
                if (null != mListener) {
                    mListener.onColorSplashImageViewSinglePointerTouchUp(lastDrawPoint);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Zooming stops, but usedTwo stays set, so the remaining finger won't draw until
                // every finger lifts.
                isZoomMoveMode = false;
                if (null != mListener) {
                    mListener.onColorSplashImageViewSinglePointerTouchUp(lastDrawPoint);
                }
                touchStatus = 3;
                break;
            default:
                break;
        }
        return true;
    }

    public void onUndoClicked() {
        // With no strokes left, undo does nothing.
        if (allPaths.size() > 0) {
            // The newest stroke moves onto the undo stack.
            undoPaths.add(allPaths.remove(allPaths.size() - 1));
            if (curPathList.size() > 0) {
                curPathList.remove(curPathList.size() - 1);
            }
            // The mask can't be partly un-drawn, so the next onDraw clears it and replays the
            // remaining strokes.
            useAllPath = true;
            redoType = 2;
            //重置当前点的数据
            mPath.reset();

            if (!canRedo) {
                canRedo = true;
                if (controlStateListener != null) {
                    controlStateListener.onReDoStateChanged(true);
                }
            }

            // Undo turns off only when no strokes remain.
            if (allPaths.size() == 0) {
                canUndo = false;
                if (controlStateListener != null) {
                    controlStateListener.onUnDoStateChanged(false);
                }
            }

            isChanged = true;
            invalidate();
        }
    }

    public void onRedoClicked() {
        if (undoPaths.size() > 0) {
            // The most recently undone stroke goes back to the end of allPaths.
            allPaths.add(undoPaths.remove(undoPaths.size() - 1));
            // It also becomes the only entry of curPathList after the trim, so the redo replay
            // draws just this stroke.
            curPathList.add(allPaths.get(allPaths.size() - 1));
            if (curPathList.size() >= curPathSize) {
                curPathList.remove(0);
            }
            // The next onDraw draws the restored stroke onto the mask without a full rebuild.
            redoType = 1;
            if (undoPaths.size() == 0) {
                canRedo = false;
                if (controlStateListener != null) {
                    controlStateListener.onReDoStateChanged(false);
                }
            }

            if (!canUndo) {
                canUndo = true;
                if (controlStateListener != null) {
                    controlStateListener.onUnDoStateChanged(true);
                }
            }

            isChanged = true;
            invalidate();
        }
    }

    /*****************************************
     * 功    能: 变换操作
     *****************************************/
    public void resetMatrix() {
        // Scales around the view's centre.
        resetMatrix(true, 0, 0);
    }

    /**
     * Sets both the home offset and the current offset. It recomputes the matrix but does not
     * invalidate.
     */
    public void setDefaultTranslate(float translateX, float translateY) {
        defaultTranslate[0] = translateX;
        defaultTranslate[1] = translateY;
        translate[0] = translateX;
        translate[1] = translateY;
        resetMatrix();
    }

    /**
     * Sets the home zoom, resets the current zoom to it and redraws.
     */
    public void setDefaultScale(float defaultScaleValue) {
        defaultScale = defaultScaleValue;
        scaleOffset = 0;
        scale = defaultScaleValue;

        resetMatrix();
        invalidate();
    }

    public void resetMatrix(boolean centered, float scalePivotX, float scalePivotY) {
        // Starts from the full view rectangle, whose mapped corners become the touch mapping
        // bounds. If the view is not laid out yet, this rectangle is zero-sized.
        m_transformedPoints[0] = 0;
        m_transformedPoints[1] = 0;
        m_transformedPoints[2] = this.getWidth();
        m_transformedPoints[3] = this.getHeight();

        float newScale = scale + scaleOffset;

        // Zoom is clamped to 0.5–10, and the clamped value is stored in scale with the offset
        // cleared. For example, scale 1 plus offset 12 gives 13, which becomes scale 10 and offset
        // 0.
        if (newScale < 0.5f) {
            newScale = 0.5f;
            scaleOffset = 0;
            scale = 0.5f;
        } else if (newScale > 10f) {
            newScale = 10f;
            scale = 10f;
            scaleOffset = 0;
        }

        if (centered) {
            // Scaling comes before translation, so translate is in screen pixels regardless of
            // zoom.
            imageMatrix.setScale(newScale, newScale, m_transformedPoints[2] / 2, m_transformedPoints[3] / 2);
        } else {
            imageMatrix.setScale(newScale, newScale, scalePivotX, scalePivotY);
        }

        // 变换
        imageMatrix.postTranslate(translate[0], translate[1]);

        // The view corners are mapped through the final matrix, giving onTouch the image rectangle
        // on screen.
        imageMatrix.mapPoints(m_transformedPoints);

        // appliedScale is the clamped zoom, which new strokes divide the brush width by.
        appliedScale = newScale;
    }

    /*****************************************
     * 功    能：图片移动至初始化位置
     *****************************************/
    public void resetPosition() {
        // Restores the home offset and zoom but leaves strokes and the undo history alone.
        translate[0] = defaultTranslate[0];
        translate[1] = defaultTranslate[1];
        scaleOffset = 0;
        scale = defaultScale;

        resetMatrix();
        invalidate();

        // The listener is told only if a pan or zoom had enabled the position state.
        if (canChangePosition) {
            canChangePosition = false;
            if (controlStateListener != null) {
                controlStateListener.onPositionStateChanged(false);
            }
        }
    }

    /*****************************************
     * 功    能：重置抠图操作
     *****************************************/
    public void resetSplash() {
        // Drops every stroke and both histories, and returns the view to its home position.
        allPaths.clear();
        undoPaths.clear();
        curPathList.clear();
        curPath = null;
        translate[0] = defaultTranslate[0];
        translate[1] = defaultTranslate[1];
        scaleOffset = 0;
        scale = defaultScale;
        // maskCanvas exists only once a source was set, so the mask reset to maskBitmap is skipped
        // without one.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            drawMaskBmp(maskCanvas);
        }
        resetMatrix();
        invalidate();

        if (canUndo) {
            canUndo = false;
            if (controlStateListener != null) {
                controlStateListener.onUnDoStateChanged(false);
            }
        }

        if (canRedo) {
            canRedo = false;
            if (controlStateListener != null) {
                controlStateListener.onReDoStateChanged(false);
            }
        }

        if (canReset) {
            canReset = false;
            if (controlStateListener != null) {
                controlStateListener.onResetStateChanged(false);
            }
        }

        if (canChangePosition) {
            canChangePosition = false;
            if (controlStateListener != null) {
                controlStateListener.onPositionStateChanged(false);
            }
        }
        // isChanged is cleared only here.
        isChanged = false;
    }

    /*****************************************
     * 功    能：是否显示结果图片模式
     *****************************************/
    public void setShowResultMode(boolean isShowResultMode) {
        this.isShowResultMode = isShowResultMode;
        // The paint's xfermode is cleared so a leftover CLEAR or DST_IN doesn't carry into the
        // next draw.
        sPaint.setXfermode(null);
        invalidate();
    }

    /*****************************************
     * 功    能：是否处于黑白模式
     *****************************************/
    public void setBlackAndWhiteMode(boolean isBlackWhiteMode) {
        this.isBlackWhiteMode = isBlackWhiteMode;
        // Entering or leaving black-and-white mode always turns result mode off.
        isShowResultMode = false;
        invalidate();
    }

    /**
     * Switches the brush between adding (procMode 1) and erasing (procMode 2). It also leaves
     * result mode and move mode. The xfermode is set right away because the incremental segment
     * drawing uses it directly.
     */
    public void setAddMode(boolean isAddMode) {
        this.isAddMode = isAddMode;
        isShowResultMode = false;
        isMoveMode = false;
        if (this.isAddMode) {
            procMode = 1;
            sPaint.setXfermode(null);
        } else {
            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            procMode = 2;
        }

        invalidate();
    }

    /**
     * Only sets the flag; onTouch reads it on later moves, and no redraw happens here.
     */
    public void setMoveMode(boolean isMoveMode) {
        this.isMoveMode = isMoveMode;
    }

    /**
     * While true, single-finger moves neither start nor extend strokes. Zoom still works.
     */
    public void setAddStop(boolean isAddStop) {
        this.isAddStop = isAddStop;
        sPaint.setXfermode(null);
        invalidate();
    }

    public boolean isAddStop() {
        return isAddStop;
    }

    public boolean isShowResultMode() {
        return isShowResultMode;
    }

    /*****************************************
     * 功    能：设置画笔属性相关
     *****************************************/
    public void setStrokeWidth(int width) {
        // New strokes take this width divided by the current zoom when they start; a stroke in
        // progress gets the value as passed.
        strockwidth = width;
        if (curPath != null) {
            curPath.setStrockWidth(width);
        }
    }

    /**
     * 边缘效果，平滑还是原样
     */
    public void setPaintBrushStyle(int style) {
        // Style values 1 and 3 map to the blurred edge (mode 2) with a 5-pixel normal blur; any
        // other value gives the hard edge (mode 1).
        if (style == 1 || style == 3) {
            paintBrushStyle = 2;
            sPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        } else {
            paintBrushStyle = 1;
            sPaint.setMaskFilter(null);
        }
    }

    /**
     * Does nothing if the mode already matches. Any mode other than 1 or 2 is recorded without
     * changing the mask filter.
     */
    public void setPaintEdgeStyle(int mode) {
        //paintBrushStyle此处为当前View的画笔模式，可能与其它的画笔模式不同，此时像使用其它模式绘制，需要修改画笔
        if (paintBrushStyle == mode) {
            return;
        }
        if (mode == 1) {
            sPaint.setMaskFilter(null);
        } else if (mode == 2) {
            sPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
        }
        paintBrushStyle = mode;
    }

    /*****************************************
     * 功    能：设置背景图片相关
     *****************************************/
    public void setImageBitmap(Bitmap sourceLocal, Bitmap maskLocal) {
        // The bitmaps are kept by reference, not copied; dispose only drops them.
        sourceBitmap = sourceLocal;
        maskBitmap = maskLocal;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // A fresh mask is created at source size and filled from maskLocal. Without a usable
            // source, onDraw draws nothing beyond the superclass.
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(resultBitmap);
            drawMaskBmp(maskCanvas);
        } else {
            sourceBitmap = null;
        }
    }

    /**
     * True after any stroke, undo or redo since construction or the last resetSplash.
     */
    public boolean isChanged() {
        return isChanged;
    }

    /*****************************************
     * 功    能：绘制路径数据的存储和恢复
     *****************************************/
    public void saveTmpData() {
        // Hands the live lists and paths to the shared ArtSplashUtils instance so restoreData can
        // bring them back into another view.
        ArtSplashUtils.getInstance().setData(allPaths, curPathList, undoPaths, curPath,
                mPath);
    }

    /**
     * Appends the saved strokes to any already present and sets useAllPath, so the next onDraw
     * rebuilds the mask from them. Only useAllPath changes here; the undo and redo flags are not
     * updated.
     */
    public void restoreData() {
        if (ArtSplashUtils.getInstance().getAllPathList() != null) {
            allPaths.addAll(ArtSplashUtils.getInstance().getAllPathList());
            useAllPath = true;
        }

        if (ArtSplashUtils.getInstance().getCurPathList() != null) {
            curPathList.addAll(ArtSplashUtils.getInstance().getCurPathList());
        }

        if (ArtSplashUtils.getInstance().getUndoPaths() != null) {
            undoPaths.addAll(ArtSplashUtils.getInstance().getUndoPaths());
        }

        if (ArtSplashUtils.getInstance().getCurPath() != null) {
            curPath = new ArtTouchPath();
            curPath.addPath(ArtSplashUtils.getInstance().getCurPath());
        }

        if (ArtSplashUtils.getInstance().getmPath() != null) {
            mPath.addPath(ArtSplashUtils.getInstance().getmPath());
        }

        invalidate();
    }

    /**
     * 获取前景图片的结果
     *
     * @return 根据alpha值采集的前景图片
     */
    public Bitmap getForeResultBitmap() {
        try {
            // If sourceBitmap or resultBitmap is null, the exception is caught and null is
            // returned.
            Bitmap newBit = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBit);
            int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                    null, Canvas.ALL_SAVE_FLAG
            );
            sPaint.setXfermode(null);
            // The source is drawn at bitmap resolution with an identity matrix, so the output
            // ignores the on-screen zoom and pan. DST_IN then keeps only the pixels the mask
            // covers.
            canvas.drawBitmap(sourceBitmap, new Matrix(), sPaint);
            sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(resultBitmap, new Matrix(), sPaint);
            sPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);
            return newBit;
        } catch (Exception e) {
            return null;
        }
    }

    /*****************************************
     * 功    能：预览面板所需数据变量存储和获取
     *****************************************/
    public void setPreviewCanvas(Canvas c, int width) {
        // onDraw reads the preview size from the canvas itself; the width given here is only
        // stored.
        previewCanvas = c;
        previewBitmapWidth = width;
    }

    /**
     * Returns the live mask bitmap. Later strokes keep changing it, and dispose(true) recycles it.
     */
    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * True when at least one remaining stroke adds to the mask. An empty history or erase-only
     * strokes give false.
     */
    public boolean hasAddPath() {
        if (allPaths != null) {
            for (ArtTouchPath path : allPaths) {
                if (path == null) {
                    continue;
                }
                if (path.getPathMode() == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /*****************************************
     * 功能：设置编辑状态监听器，用于监听redo和undo按钮
     *****************************************/
    public void setControlStateListener(SplashControlStateListener listener) {
        // Null is allowed; every callback is guarded by a null check.
        controlStateListener = listener;
    }

    /*****************************************
     * 功能：设置画笔监听事件
     *****************************************/
    public void setColorSplashImageViewOnTouchListener(ColorSplashImageViewOnTouch listener) {
        // Null also turns off the magnifier, since onDraw draws it only while this listener is
        // set.
        mListener = listener;
    }

    /*****************************************
     * 功    能：抠图状态监听器
     *****************************************/
    public interface SplashControlStateListener {
        /**
         * Each state callback fires only when the matching can* flag flips, never repeatedly with
         * the same value.
         */
        void onResetStateChanged(boolean isEnable);

        void onPositionStateChanged(boolean isEnable);

        void onUnDoStateChanged(boolean isEnable);

        void onReDoStateChanged(boolean isEnable);

        /**
         * Fired after onDraw finishes a full replay or a redo replay into the mask.
         */
        void onProcessFinish();
    }

    /*****************************************
     * 功    能：画笔移动监听器
     *****************************************/
    public interface ColorSplashImageViewOnTouch {
        /**
         * Receives the raw view coordinates of a move that extended the stroke.
         */
        void onTouchPointer(PointF point);

        /**
         * Receives the last drawn point in bitmap coordinates. Besides a real lift, it is also
         * called on every two-finger zoom move.
         */
        void onColorSplashImageViewSinglePointerTouchUp(PointF point);
    }
}
