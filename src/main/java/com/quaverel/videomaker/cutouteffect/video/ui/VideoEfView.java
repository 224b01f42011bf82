/*
 * Composites a cut-out body bitmap over a background image and uses the result as the second input
 * of a GPU video effect, both for live preview and for recording to an mp4. configFromJson must
 * run first to set the folder and file names, then setBody builds every bitmap and child view.
 * Touch events move the body through a TouchView whose matrix places it in both composites:
 * bitmapTouch is drawn on each onDraw and shown in an ImageView while a finger is down, and
 * bitmapVideo is redrawn and handed to the preview filter when the finger lifts. getBitmapResult
 * records the video with its own filter over the current bitmapVideo.
 */
package com.quaverel.videomaker.cutouteffect.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.text.TextHelpers;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtIEffect;
import com.quaverel.videomaker.cutouteffect.video.filter.GPUImageVideoEffectFilter;
import com.quaverel.videomaker.cutouteffect.video.helper.GPUVideoRecorder;
import com.quaverel.videomaker.cutouteffect.video.render.MovieRenderer;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cyvirix.instafilter.filter.gpu.father.GPUImageTwoInputFilter;
import org.cyvirix.sysutillib.bitmap.BitmapUtil;
import org.json.JSONObject;

/**
 * Child views are added in setBody as preview, then imageView, then progressView, so each later
 * one is drawn over the ones before it.
 */
public class VideoEfView extends FrameLayout implements ArtIEffect {
    /**
     * Called once for each recording progress step; isFinish is true on the last call.
     */
    public interface VideoResultProgressListener {
        void onFinish(boolean isFinish, int value);
    }

    /**
     * Preview filter; it receives bitmapVideo again each time a drag ends, so the preview changes
     * only when the finger lifts.
     */
    private GPUImageVideoEffectFilter videoEffectFilter;
    private static final String TAG = "VideoEfViewT";
    /**
     * Size given at construction; bitmapVideo, bitmapTouch and all three child views use exactly
     * this size.
     */
    public int mHeight, mWidth;
    public String videoPath = "";
    public String videoSavePath;
    /**
     * Cut-out body; it is copied unscaled into bitmapBckDisplay on every redraw, so
     * updateBodyContent changes what later redraws show.
     */
    public Bitmap bitmapSrc;
    private String backPath, forePath;
    private TouchView touchView;
    private EffectVideoView mVideoPreview;
    private String prefixPath;
    private ImageView imageView;
    /**
     * Background image; both draw methods stretch it over the whole bitmap and skip it when it is
     * null.
     */
    private Bitmap bitmapBck;
    /**
     * Composite shown by imageView while a finger is down, because the GPU preview is not updated
     * until the finger lifts.
     */
    private Bitmap bitmapTouch;
    private Bitmap bitmapVideo;
    /**
     * Sized to the body bitmap passed to setBody; the TouchView matrix places it in both
     * composites.
     */
    private Bitmap bitmapBckDisplay;
    /**
     * Body bounds in bitmapSrc coordinates; when present, setupTouchView centres and scales the
     * first placement on it.
     */
    public RectF maskRect;
    public Context mContext;

    /**
     * A missing key or text that does not parse gives 0 after the stack trace is printed.
     */
    private float getFloat(JSONObject jsonObject, String keyName) {
        float value = 0;
        try {
            String str = jsonObject.getString(keyName);
            value = Float.valueOf(str).floatValue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    private int getInt(JSONObject jsonObject, String keyName) {
        int value = 0;
        try {
            String str = jsonObject.getString(keyName);
            value = Integer.valueOf(str).intValue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A missing key gives an empty string instead of an exception.
     */
    private String getString(JSONObject jsonObject, String keyName) {
        String value = "";
        try {
            value = jsonObject.getString(keyName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Height comes before width in the arguments. setWillNotDraw(false) makes FrameLayout call
     * onDraw, which is where bitmapTouch is redrawn.
     */
    public VideoEfView(Context context, int height, int width) {
        super(context);
        mContext = context;
        mHeight = height;
        mWidth = width;

        setWillNotDraw(false);
    }

    /**
     * configName is JSON text handed to the JSONObject constructor, not a file name. Invalid JSON
     * is printed and leaves the earlier field values in place; backPath is resolved later, in
     * setBody.
     */
    @Override
    public void configFromJson(String prefix, String configName) {
        try {
            prefixPath = prefix;
            JSONObject jsonObject = new JSONObject(configName);
            backPath = getString(jsonObject, "backPath");
            forePath = getString(jsonObject, "forePath");
            videoPath = prefixPath + File.separator + forePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap saveBitmap(int saveSize) {
        return null;
    }

    /**
     * Only invalidates, so bitmapTouch is redrawn at once but bitmapVideo and the preview keep the
     * old body until the next drag ends.
     */
    @Override
    public void updateBodyContent(Bitmap bitmap) {
        this.bitmapSrc = bitmap;
        this.invalidate();
    }

    @Override
    public void setBody(Bitmap bitmap, RectF rectBody) {
        this.bitmapSrc = bitmap;
        maskRect = rectBody;
        // Sized from the first body bitmap; later bodies are drawn into this same bitmap.
        bitmapBckDisplay = Bitmap.createBitmap(bitmap.getWidth(), bitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
        // Despite the local name, this is the background path, made from prefixPath and backPath.
        String forePath = prefixPath + File.separator + backPath;
        bitmapBck = BitmapUtil.getImageFromSDFile(getContext(), forePath);
        bitmapVideo = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmapTouch = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // The touch view must exist before setupVideoView, because drawVideoBmp reads its matrix
        // and bitmapBckDisplay has to be created before it.
        setupTouchView(bitmapSrc);
        touchView.postMatrix();
        setupVideoView();
        setupMoveImageView();
        setupProgressview();
        invalidate();
    }

    /**
     * Translucent black overlay, hidden at first; being clickable, it takes taps that would
     * otherwise reach this view. The indicator is a tenth of the view in each direction.
     */
    private void setupProgressview() {
        progressView = new FrameLayout(mContext);
        progressView.setClickable(true);
        progressView.setBackgroundColor(0x55000000);
        progressView.setVisibility(View.GONE);
        AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(mContext);
        progressBar.setIndicator("BallPulseIndicator");
        progressBar.show();
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int) (mWidth * 0.1),
                (int) (mHeight * 0.1), Gravity.CENTER);
        progressView.addView(progressBar, params2);
        addView(progressView, new LayoutParams(mWidth, mHeight));
    }

    /**
     * FIT_XY stretches bitmapTouch over the whole view. The view stays invisible until a finger
     * goes down.
     */
    private void setupMoveImageView() {
        imageView = new ImageView(mContext);
        imageView.setImageBitmap(bitmapTouch);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.INVISIBLE);
        addView(imageView, new LayoutParams(mWidth, mHeight));
    }

    private FrameLayout progressView;

    /**
     * foreDefaultScale fits the body's shorter side to the view's shorter side: a 1080x1920 view
     * and a 540x960 body give 1080/540 = 2.0.
     */
    private void setupTouchView(Bitmap bitmapFore) {
        int compareSize1 = Math.min(mWidth, mHeight);
        int compareSize2 = Math.min(bitmapFore.getWidth(), bitmapFore.getHeight());
        final float foreDefaultScale = compareSize1 * 1.0f / compareSize2;
        // On up, bitmapVideo is redrawn and sent to the filter. Touch stays off and the progress
        // overlay stays up for 1000 ms, then both overlays hide and touch comes back on.
        touchView = new TouchView(this, bitmapBckDisplay, bitmapFore) {
            @Override
            public void onActionDown() {
                super.onActionDown();
                getImageView(VideoEfView.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onActionUp() {
                super.onActionUp();
                redrawVideo(VideoEfView.this);
                getTouchView(VideoEfView.this).setEnableTouch(false);
                getVideoEffectFilter(VideoEfView.this).setBitmap(getBitmapVideo(VideoEfView.this));
                getProgressView(VideoEfView.this).setVisibility(View.VISIBLE);
                getImageView(VideoEfView.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTouchView(VideoEfView.this).setEnableTouch(true);
                        getImageView(VideoEfView.this).setVisibility(View.INVISIBLE);
                        getProgressView(VideoEfView.this).setVisibility(View.INVISIBLE);
                    }
                }, 1000);
            }
        };
        // Offsets that would centre the unscaled body in the view; with a mask they are added
        // after the offsets are scaled.
        int tx = (mWidth - bitmapFore.getWidth()) / 2;
        int ty = (mHeight - bitmapFore.getHeight()) / 2;
        if (maskRect != null) {
            // Each side is rounded to the nearest whole number by adding 0.5 and truncating.
            float originWidth = maskRect.right - maskRect.left;
            originWidth += 0.5f;
            originWidth = (int) originWidth;
            float originHeight = maskRect.bottom - maskRect.top;
            originHeight += 0.5f;
            originHeight = (int) originHeight;
            float maxSize = Math.max(originWidth, originHeight) * foreDefaultScale;
            float scale0 = maxSize * 1.0f / compareSize1;
            // foreDefaultScale cancels out, so sacle1 = 0.8 * shorter view side / longer mask
            // side. For a 1080x1920 view and a 400x600 mask this gives 0.8 * 1080 / 600 = 1.44,
            // and the 600 side becomes 864, which is 80% of 1080.
            float sacle1 = foreDefaultScale * 0.80f / scale0;
            // Offset that moves the mask centre to the body's horizontal centre, and in the next
            // line to 45% of its height, just above the middle.
            float rectCenterX = 0.50f * bitmapFore.getWidth() - maskRect.left - originWidth * 0.50f;
            float rectCenterY = 0.45f * bitmapFore.getHeight() - maskRect.top - originHeight * 0.50f;
            touchView.setupDefualtPosition(rectCenterX * sacle1 + tx, rectCenterY * sacle1 + ty, sacle1);
        } else {
            // With no mask, the default position is the origin at the fit scale.
            touchView.setupDefualtPosition(0, 0, foreDefaultScale);
        }


        touchView.setMinScaleRatio(0.30f);
        touchView.setMaxScaleRatio(4.0f);
    }

    /**
     * Static accessors that the TouchView subclass in setupTouchView uses to reach this instance's
     * fields.
     */
    public static ImageView getImageView(VideoEfView videoElement) {
        return videoElement.imageView;
    }

    public static void redrawVideo(VideoEfView videoElement) {
        videoElement.drawVideoBmp();
    }

    public static TouchView getTouchView(VideoEfView videoElement) {
        return videoElement.touchView;
    }

    private void setupVideoView() {
        // Draws the composite before the filter is built, so the preview starts with the body
        // already placed.
        drawVideoBmp();
        mVideoPreview = new EffectVideoView(mContext);
        mVideoPreview.setVideo(this.videoPath, MovieRenderer.VideoLocationType.SDCard);
        videoEffectFilter = new GPUImageVideoEffectFilter();
        videoEffectFilter.setBitmap(bitmapVideo);
        mVideoPreview.setFilter(videoEffectFilter);
        addView(mVideoPreview, new LayoutParams(mWidth, mHeight));
    }

    public static Bitmap getBitmapVideo(VideoEfView videoElement) {
        return videoElement.bitmapVideo;
    }

    /**
     * Rebuilds a missing or recycled bitmap at view size, stretches the background over it, then
     * draws the body through the touch matrix. Exceptions are swallowed without a trace, leaving
     * whatever was drawn so far.
     */
    private void drawVideoBmp() {
        try {
            if (bitmapVideo == null || bitmapVideo.isRecycled()) {
                bitmapVideo = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }
            if (bitmapVideo != null && !bitmapVideo.isRecycled()) {
                Canvas canvas = new Canvas(bitmapVideo);
                // Turns on anti-aliasing and bitmap filtering for every draw on this canvas, which
                // smooths the scaled background and the transformed body.
                PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                canvas.setDrawFilter(pfd);
                if (bitmapBck != null) {
                    Rect rectSrc = new Rect(0, 0, bitmapBck.getWidth(), bitmapBck.getHeight());
                    Rect rectDes = new Rect(0, 0, bitmapVideo.getWidth(), bitmapVideo.getHeight());
                    canvas.drawBitmap(bitmapBck, rectSrc, rectDes, null);
                }
                drawBckDisplay();
                canvas.drawBitmap(bitmapBckDisplay, touchView.getMatrix(), null);
            }
        } catch (Exception e) {
        }
    }

    public static FrameLayout getProgressView(VideoEfView videoElement) {
        return videoElement.progressView;
    }

    /**
     * Each invalidate rebuilds bitmapTouch and sets it on imageView again, so a drag in progress
     * shows the new position.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTouchBmp();
        if (imageView != null) {
            imageView.setImageBitmap(bitmapTouch);
        }
    }

    public static void scanSavedVideo(String path, Context mContext) {
        scanFileSys(path, mContext);
    }

    private void drawBckDisplay() {
        // If there is no body, the copy in bitmapBckDisplay is left as it is.
        if (bitmapSrc == null) {
            return;
        } else {
            Canvas canvas = new Canvas(bitmapBckDisplay);
            canvas.drawBitmap(bitmapSrc, new Matrix(), null);
        }
    }


    /**
     * Same composite as drawVideoBmp, but into bitmapTouch and after postMatrix. The destination
     * rect uses bitmapVideo's size, which matches bitmapTouch's size unless drawVideoBmp rebuilt
     * it.
     */
    private void drawTouchBmp() {
        try {
            touchView.postMatrix();
            Canvas canvas = new Canvas(bitmapTouch);
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);
            if (bitmapBck != null) {
                Rect rectS = new Rect(0, 0, bitmapBck.getWidth(), bitmapBck.getHeight());
                Rect rectD = new Rect(0, 0, bitmapVideo.getWidth(), bitmapVideo.getHeight());
                canvas.drawBitmap(bitmapBck, rectS, rectD, null);
            }
            drawBckDisplay();
            canvas.drawBitmap(bitmapBckDisplay, touchView.getMatrix(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static GPUImageVideoEffectFilter getVideoEffectFilter(VideoEfView videoElement) {
        return videoElement.videoEffectFilter;
    }

    /**
     * Asks the media scanner to index the saved file so that gallery apps can list it; the
     * completion callback does nothing.
     */
    private static void scanFileSys(String path, Context mContext) {
        try {
            MediaScannerConnection.scanFile(mContext, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A timestamp to the second in the default time zone, so two saves within the same second get
     * the same file name.
     */
    public static String getCurrentTimeString() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = df.format(date);
        return str;
    }

    public static String getSavePath(Context context) {
        // The folder is named after the app's name string, under the public Pictures directory,
        // and is created if missing; the result of mkdirs is not checked.
        String dirName = context.getResources().getString(R.string.app_name);

        String videoPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString()
                + "/"
                + dirName;

        File f = new File(videoPath);
        if (!f.exists()) {
            f.mkdirs();
        }

        StringBuilder builder = TextHelpers.joinWithSeparator(videoPath, "/");
        builder.append(getCurrentTimeString());
        builder.append(".mp4");
        return builder.toString();
    }

    /**
     * The recording uses a new filter over the current bitmapVideo, separate from the preview
     * filter. The listener receives every progress step. If setup throws, any created recorder is
     * destroyed, "Save Failed" is shown and the listener is not called: its callers take a finished
     * run as a saved video.
     */
    public void getBitmapResult(final VideoResultProgressListener listener) {
        // Set before recording starts, so getVideoSavePath returns the target path while recording
        // is still running.
        videoSavePath = getSavePath(mContext);
        GPUVideoRecorder createdRecorder = null;
        try {
            GPUImageTwoInputFilter filter = new GPUImageVideoEffectFilter();
            filter.setBitmap(bitmapVideo);
            final GPUVideoRecorder gpuRecorder = GPUVideoRecorder.createRecorder(mContext, filter,
                    this.videoPath, MovieRenderer.VideoLocationType.SDCard, videoSavePath, mWidth, mHeight);
            // Kept outside the try block so that the catch can destroy a recorder whose setup
            // failed after it was created.
            createdRecorder = gpuRecorder;
            gpuRecorder.setRecordingProgressListener(new GPUVideoRecorder.OnGPUVideoRecordingProgressListener() {
                @Override
                public void onRecordingProgress(GPUVideoRecorder recorder, boolean isFinish, int value) {
                    listener.onFinish(isFinish, value);
                    // After the final step the file is scanned and the recorder released; earlier
                    // steps only forward progress.
                    if (isFinish) {
                        scanSavedVideo(videoSavePath, mContext);
                        gpuRecorder.destroy();
                    }
                }
            });
            gpuRecorder.startRecord();
        } catch (Exception e) {
            e.printStackTrace();
            if (createdRecorder != null) {
                createdRecorder.destroy();
            }
            Toast.makeText(mContext, "Save Failed", Toast.LENGTH_SHORT).show();
        }
    }

    public String getVideoSavePath() {
        return videoSavePath;
    }

    /**
     * Gestures reach the touch view only once setBody has built it, the filter and bitmapVideo.
     * Returning true claims the down event, so the rest of each gesture is also delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchView != null && videoEffectFilter != null && bitmapVideo != null) {
            touchView.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onPause() {
        if (mVideoPreview != null) {
            mVideoPreview.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mVideoPreview != null) {
            mVideoPreview.onResume();
        }
    }

    /**
     * The preview is dropped after it is destroyed, so later pause or resume calls do nothing.
     */
    @Override
    public void onDestroy() {
        if (mVideoPreview != null) {
            mVideoPreview.onDestroy();
            mVideoPreview = null;
        }
    }
}
