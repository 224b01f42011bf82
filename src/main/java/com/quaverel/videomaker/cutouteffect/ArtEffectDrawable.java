/*
 * Animates a left-to-right wipe that reveals a second bitmap over a first one, as a Drawable that
 * can also be driven through the Animatable and MediaPlayerControl interfaces. A single RenderTask
 * builds each frame on a shared one-thread scheduled executor. Each frame is the first bitmap plus
 * a left slice of the second, whose width follows the time elapsed in a 4500 ms cycle. After each
 * frame the task posts a message to a main-thread handler; its invalidateSelf redraws and, while
 * playing, schedules the next render about 100 ms after the last one. The render and main threads
 * share the frame bitmaps, the playing flag and nextRenderTime, and draw recycles the frame that
 * the latest render replaced.
 */
package com.quaverel.videomaker.cutouteffect;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.MediaController;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ArtEffectDrawable extends Drawable implements Animatable, MediaController.MediaPlayerControl {
    private ColorStateList mTint;
    private PorterDuffColorFilter mTintFilter;
    private PorterDuff.Mode mTintMode;
    /**
     * Start of the current cycle in uptime milliseconds; RenderTask treats zero or less as unset
     * and replaces it with the current time, and start resets it.
     */
    private long beginTime;
    /**
     * Shared single-thread scheduler from GifRenderingExecutor that runs RenderTask and the work
     * posted by reset and seekTo.
     */
    public ScheduledThreadPoolExecutor executor;
    private EffectDrawableBitmap effectDrawableBitmap;
    /**
     * Written by start and stop on the caller's thread and by RenderTask on failure, so it is
     * volatile for visibility across threads.
     */
    public volatile boolean playing = false;
    /**
     * Uptime at which the next frame is due; Long.MIN_VALUE means nothing is pending, so
     * scheduleNextRender queues nothing. RenderTask sets it 100 ms past each frame and
     * scheduleImmediateRender sets 0.
     */
    public long nextRenderTime = Long.MIN_VALUE;
    private final Rect mDstRect = new Rect();
    /**
     * Base image drawn in full on every frame; secondBitmap is revealed over it from the left.
     */
    public Bitmap firstBitmap;
    public Bitmap previousBitmap;
    public Bitmap secondBitmap;
    /**
     * Last composed frame and the only bitmap draw paints; it is sized like firstBitmap.
     */
    public Bitmap currentBitmap;
    /**
     * Flags 6 combine Paint.FILTER_BITMAP_FLAG and Paint.DITHER_FLAG, so scaling in draw is
     * smoothed.
     */
    public final Paint paint = new Paint(6);
    /**
     * One reused task instance, so scheduleNextRender can remove a queued copy from the executor
     * before scheduling it again.
     */
    private final RenderTask mRenderTask = new RenderTask(this);
    /**
     * Source region of currentBitmap for draw, covering the whole frame; it and the scaled size
     * are reset whenever the bitmaps are reloaded.
     */
    private Rect mSrcRect;
    private int mScaledWidth;
    private int mScaledHeight;
    public ScheduledFuture<?> renderFuture;
    public InvalidationHandler invalidationHandler;

    /**
     * Index 0 is the base image and index 1 the revealed one; RenderTask gives up if fewer than
     * two come back.
     */
    public interface EffectDrawableBitmap {
        Bitmap[] getBitmap();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // Always true here, since getNumberOfFrames returns a fixed 10.
        return getNumberOfFrames() > 1;
    }

    @Override
    public boolean canSeekForward() {
        return getNumberOfFrames() > 1;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public int getCurrentPosition() {
        // A fixed value that does not follow the animation's progress.
        return 10;
    }

    @Override
    public int getDuration() {
        // Length of one animation cycle in milliseconds; RenderTask takes the elapsed time modulo
        // this value.
        return 4500;
    }

    /**
     * One core thread runs frames one at a time in order; the DiscardPolicy drops any task the
     * pool rejects without throwing.
     */
    public static final class GifRenderingExecutor extends ScheduledThreadPoolExecutor {

        private GifRenderingExecutor() {
            super(1, new ThreadPoolExecutor.DiscardPolicy());
        }

        /**
         * The static field is created when the holder is first loaded, giving one executor shared
         * by every drawable.
         */
        public static final class InstanceHolder {
            private static final GifRenderingExecutor INSTANCE = new GifRenderingExecutor();

            private InstanceHolder() {
            }

            public static GifRenderingExecutor getInstance() {
                return INSTANCE;
            }
        }

        public static final int defaultValue = 0x0;
    }

    /**
     * These static accessors let the static nested RenderTask read and write private fields; each
     * setter returns the value it stored.
     */
    public static long getBeginTime(ArtEffectDrawable drawable) {
        return drawable.beginTime;
    }

    public static long setBeginTime(ArtEffectDrawable drawable, long beginTime) {
        drawable.beginTime = beginTime;
        return beginTime;
    }

    public static EffectDrawableBitmap getEffectDrawableBitmap(ArtEffectDrawable drawable) {
        return drawable.effectDrawableBitmap;
    }

    public static Rect setSrcRect(ArtEffectDrawable drawable, Rect srcRect) {
        drawable.mSrcRect = srcRect;
        return srcRect;
    }

    public static int setScaledWidth(ArtEffectDrawable drawable, int scaledWidth) {
        drawable.mScaledWidth = scaledWidth;
        return scaledWidth;
    }

    public static int setScaledHeight(ArtEffectDrawable drawable, int scaledHeight) {
        drawable.mScaledHeight = scaledHeight;
        return scaledHeight;
    }

    /**
     * cancel(false) lets a render that has already begun finish, and removing the -1 messages
     * drops any queued redraw that would schedule another render.
     */
    private void cancelPendingRenderTask() {
        ScheduledFuture<?> scheduledFuture = renderFuture;
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }
        invalidationHandler.removeMessages(-1);
    }

    private void scheduleNextRender() {
        if (playing) {
            long nextTime = nextRenderTime;
            if (nextTime != Long.MIN_VALUE) {
                // A due time already passed, or the 0 from scheduleImmediateRender, clamps to zero
                // delay; a time 100 ms ahead waits 100 ms.
                long max = Math.max(0L, nextTime - SystemClock.uptimeMillis());
                // Consuming the due time means further invalidations before the next frame, such
                // as those from the paint setters, queue no extra renders.
                nextRenderTime = Long.MIN_VALUE;
                // Drops a copy still waiting in the queue so at most one render is pending.
                executor.remove(mRenderTask);
                renderFuture = executor.schedule(mRenderTask, max, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void shutdown() {
        playing = false;
        cancelPendingRenderTask();
    }

    /**
     * A null source leaves every field unset. Otherwise the frame, source rect and intrinsic size
     * take the first image's size, and one render runs synchronously on the calling thread. With
     * beginTime still zero, that render sets the cycle start to now and shows the base image
     * alone; nothing more is scheduled until start sets playing.
     */
    public ArtEffectDrawable(EffectDrawableBitmap effectDrawableBitmap) {
        if (effectDrawableBitmap == null) {
            return;
        }
        this.effectDrawableBitmap = effectDrawableBitmap;
        try {
            int defaultValue = GifRenderingExecutor.defaultValue;
            executor = GifRenderingExecutor.InstanceHolder.getInstance();
            try {
                Bitmap[] bitmaps = effectDrawableBitmap.getBitmap();
                Bitmap bitmap = firstBitmap = bitmaps[0];
                secondBitmap = bitmaps[1];
                currentBitmap = Bitmap.createBitmap(bitmap.getWidth(), firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                mSrcRect = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                mScaledWidth = currentBitmap.getWidth();
                mScaledHeight = currentBitmap.getHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Must exist before the first render, which posts its redraw message through it.
            invalidationHandler = new InvalidationHandler(this);
            mRenderTask.doWork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PorterDuffColorFilter updateTintFilter(ColorStateList colorStateList, PorterDuff.Mode mode) {
        if (colorStateList != null && mode != null) {
            // Picks the tint color for the drawable's current state, falling back to 0 when the
            // list has no match.
            return new PorterDuffColorFilter(colorStateList.getColorForState(getState(), 0), mode);
        }
        return null;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        PorterDuffColorFilter porterDuffColorFilter = mTintFilter;
        boolean tinted = false;
        // The tint filter is applied only when no explicit color filter is set, and removed after
        // drawing so getColorFilter still reports the caller's setting.
        if (porterDuffColorFilter != null && paint.getColorFilter() == null) {
            paint.setColorFilter(porterDuffColorFilter);
            tinted = true;
        }
        // Scales the whole frame to the bounds stored by onBoundsChange.
        canvas.drawBitmap(currentBitmap, mSrcRect, mDstRect, paint);
        if (tinted) {
            paint.setColorFilter(null);
        }
        try {
            // The previous frame is no longer shown once currentBitmap has been drawn, so it is
            // freed here on the main thread.
            if (!(previousBitmap == null || previousBitmap.isRecycled())) {
                previousBitmap.recycle();
                previousBitmap = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleImmediateRender() {
        // Zero makes scheduleNextRender use no delay, and a message time of 0 is already past, so
        // the handler invalidates as soon as the main looper reaches it.
        nextRenderTime = 0L;
        invalidationHandler.sendEmptyMessageAtTime(-1, 0L);
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public ColorFilter getColorFilter() {
        return paint.getColorFilter();
    }

    @Override
    public int getIntrinsicHeight() {
        return mScaledHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return mScaledWidth;
    }

    public int getNumberOfFrames() {
        // A fixed count, used only to answer the seek queries.
        return 10;
    }

    @Override
    public int getOpacity() {
        Bitmap bitmap = currentBitmap;
        // Opaque only when a frame exists, it has no alpha channel and the paint is fully opaque.
        return (bitmap == null || bitmap.hasAlpha() || paint.getAlpha() < 255) ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @NonNull
    public final Paint getPaint() {
        return paint;
    }

    @Override
    public void invalidateSelf() {
        // Besides requesting a redraw, this is the step that schedules the next render, linking
        // each frame to the one after it.
        super.invalidateSelf();
        scheduleNextRender();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public boolean isRecycled() {
        // True if any of the three held bitmaps is recycled; a null field counts as not recycled.
        Bitmap bitmap = currentBitmap;
        if (bitmap != null && bitmap.isRecycled()) {
            return true;
        }
        Bitmap bitmap2 = firstBitmap;
        if (bitmap2 != null && bitmap2.isRecycled()) {
            return true;
        }
        Bitmap bitmap3 = secondBitmap;
        return bitmap3 != null && bitmap3.isRecycled();
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    @Override
    public boolean isStateful() {
        ColorStateList colorStateList;
        // Also stateful when the tint list varies by state, so onStateChange is called and the
        // tint color can follow it.
        return super.isStateful() || !((colorStateList = mTint) == null || !colorStateList.isStateful());
    }

    @Override
    public void onBoundsChange(Rect rect) {
        mDstRect.set(rect);
    }

    @Override
    public boolean onStateChange(int[] state) {
        ColorStateList colorStateList = mTint;
        if (colorStateList == null || mTintMode == null) {
            return false;
        }
        // Rebuilds the filter from getState, which already holds the new state here, and returns
        // true so the caller redraws.
        mTintFilter = updateTintFilter(colorStateList, mTintMode);
        return true;
    }

    @Override
    public void pause() {
        stop();
    }

    public void recycle() {
        // Stops playback first so no render is queued while the frame, base and revealed bitmaps
        // are freed.
        shutdown();
        Bitmap bitmap = currentBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        currentBitmap = null;
        Bitmap bitmap2 = firstBitmap;
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
        firstBitmap = null;
        Bitmap bitmap3 = secondBitmap;
        if (bitmap3 != null) {
            bitmap3.recycle();
        }
        secondBitmap = null;
    }

    public void reset() {
        // Runs start on the render thread; if the drawable is already playing, start returns
        // without changing anything.
        executor.execute(new SafeRunnable(this) {
            @Override
            public void doWork() {
                start();
            }
        });
    }

    @Override
    public void seekTo(@IntRange(from = 0, to = Integer.MAX_VALUE) int position) {
        // Only the range is checked; the position itself is not used, and the posted work just
        // sends a redraw message.
        if (position < 0) {
            throw new IllegalArgumentException("Position is not positive");
        }
        executor.execute(new SafeRunnable(this) {
            @Override
            public void doWork() {
                drawable.invalidationHandler.sendEmptyMessageAtTime(-1, 0L);
            }
        });
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    @Deprecated
    public void setDither(boolean dither) {
        paint.setDither(dither);
        // Redraws with the new paint setting and, while playing, lets a pending render be
        // scheduled.
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setTintList(ColorStateList colorStateList) {
        mTint = colorStateList;
        // Both tint setters rebuild the filter, which stays null until a tint list and a mode are
        // both set.
        mTintFilter = updateTintFilter(colorStateList, mTintMode);
        invalidateSelf();
    }

    @Override
    public void setTintMode(@NonNull PorterDuff.Mode mode) {
        mTintMode = mode;
        mTintFilter = updateTintFilter(mTint, mode);
        invalidateSelf();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart);
    }

    @Override
    public void start() {
        // Check and set happen under the lock so only one of several concurrent calls begins
        // playback.
        synchronized (this) {
            if (!playing) {
                playing = true;
            } else {
                return;
            }
        }
        // Restarts the cycle, so the wipe begins again from the fully hidden state.
        beginTime = SystemClock.uptimeMillis();
        scheduleImmediateRender();
    }

    @Override
    public void stop() {
        // Uses the same lock as start; only the call that clears the flag cancels pending work.
        synchronized (this) {
            if (playing) {
                playing = false;
            } else {
                return;
            }
        }
        cancelPendingRenderTask();
    }

    /**
     * Turns what == -1 messages into invalidateSelf calls on the main looper, so redraws and
     * scheduling happen on the UI thread. The weak reference keeps queued messages from holding
     * the drawable alive.
     */
    public static class InvalidationHandler extends Handler {
        private final WeakReference<ArtEffectDrawable> mDrawableRef;

        public InvalidationHandler(ArtEffectDrawable effectDrawable) {
            super(Looper.getMainLooper());
            mDrawableRef = new WeakReference<>(effectDrawable);
        }

        @Override
        public void handleMessage(Message message) {
            ArtEffectDrawable effectDrawable = mDrawableRef.get();
            if (effectDrawable != null && message.what == -1) {
                effectDrawable.invalidateSelf();
            }
        }
    }

    /**
     * Passes any throwable to the default uncaught handler before rethrowing, so the failure is
     * reported even when the executor's future captures the rethrown exception.
     */
    public static abstract class SafeRunnable implements Runnable {
        public final ArtEffectDrawable drawable;

        public abstract void doWork();

        public SafeRunnable(ArtEffectDrawable effectDrawable) {
            drawable = effectDrawable;
        }

        @Override
        public final void run() {
            try {
                doWork();
            } catch (Throwable throwable) {
                Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                if (defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), throwable);
                }
                throw throwable;
            }
        }
    }

    /**
     * Each run works out the reveal progress from the cycle time, reloads the images if needed,
     * composes a frame and hands it to the main thread.
     */
    public static class RenderTask extends SafeRunnable {
        public RenderTask(ArtEffectDrawable effectDrawable) {
            super(effectDrawable);
        }

        @Override
        public void doWork() {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (ArtEffectDrawable.getBeginTime(drawable) <= 0L) {
                    ArtEffectDrawable.setBeginTime(drawable, uptimeMillis);
                }
                // Position within the current cycle decides how much of the second bitmap is revealed
                float position = (uptimeMillis - ArtEffectDrawable.getBeginTime(drawable)) % drawable.getDuration();
                long elapsed = uptimeMillis - ArtEffectDrawable.getBeginTime(drawable);
                float progress = 1.0f;
                // Below 500 ms into the cycle, or with no elapsed time, nothing is revealed. From
                // 500 ms the reveal grows over a 2500 ms window, and fractions of 0.5 or more keep
                // 1.0, so the full width is reached at 1750 ms. After 3000 ms it stays 1.0. For
                // example, 1000 ms gives offset 500, fraction 0.2 and progress 0.4.
                if (elapsed > 0L && !(0.0f <= position && position < 500.0f)) {
                    if (!(position > 3000.0f)) {
                        // 4500 - 500 - 1500 = 2500 ms.
                        float effectLength = (float) ((drawable.getDuration() - 500) - 1500);
                        float offset = position - 500.0f;
                        float fraction;
                        if (offset > 0.0f) {
                            fraction = offset % effectLength / effectLength;
                        } else {
                            fraction = 0.0f;
                        }
                        // The 0.01 floor gives progress 0.02 at the very start of the window, for
                        // example at exactly 500 ms.
                        if (fraction <= 0.01f) {
                            fraction = 0.01f;
                        }
                        if (fraction >= 0.0f && fraction < 0.5f) {
                            progress = fraction * 2.0f;
                        }
                    }
                } else {
                    progress = 0.0f;
                }
                Bitmap bitmap = drawable.firstBitmap;
                // Reloads when a source image is missing or recycled, such as after recycle, and
                // resizes the frame, source rect and intrinsic size to the new base image.
                if (bitmap == null || bitmap.isRecycled() || drawable.secondBitmap == null || drawable.secondBitmap.isRecycled()) {
                    Bitmap[] bitmaps = ArtEffectDrawable.getEffectDrawableBitmap(drawable).getBitmap();
                    if (bitmaps.length < 2) {
                        // Returns without a frame and without setting nextRenderTime, so this run
                        // schedules no further render.
                        return;
                    }
                    Bitmap bitmap2 = bitmaps[0];
                    drawable.firstBitmap = bitmap2;
                    Bitmap bitmap3 = bitmaps[1];
                    drawable.secondBitmap = bitmap3;
                    drawable.currentBitmap = Bitmap.createBitmap(bitmap2.getWidth(), drawable.firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    ArtEffectDrawable.setSrcRect(drawable, new Rect(0, 0, drawable.currentBitmap.getWidth(), drawable.currentBitmap.getHeight()));
                    ArtEffectDrawable.setScaledWidth(drawable, drawable.currentBitmap.getWidth());
                    ArtEffectDrawable.setScaledHeight(drawable, drawable.currentBitmap.getHeight());
                }
                // A fresh bitmap per frame leaves the one draw may be painting untouched while the
                // next is composed.
                Bitmap frame = Bitmap.createBitmap(drawable.firstBitmap.getWidth(), drawable.firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawBitmap(drawable.firstBitmap, 0.0f, 0.0f, null);
                if (progress > 0.0f) {
                    try {
                        // Crops the left part of the second image; progress 0.4 on a 500 px wide
                        // image gives 200 px. A width that truncates to 0 makes createBitmap
                        // throw, and the catch leaves the frame as the base image alone.
                        Bitmap revealed = Bitmap.createBitmap(drawable.secondBitmap, 0, 0, (int) (drawable.secondBitmap.getWidth() * progress), drawable.secondBitmap.getHeight());
                        canvas.drawBitmap(revealed, 0.0f, 0.0f, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The old frame is left for draw to recycle after it has shown the new one.
                drawable.previousBitmap = drawable.currentBitmap;
                drawable.currentBitmap = frame;
                // Sets the due time 100 ms ahead, which scheduleNextRender reads when the main
                // thread handles the redraw.
                drawable.nextRenderTime = SystemClock.uptimeMillis() + 100L;
                if (drawable.isVisible() && drawable.playing) {
                    Objects.requireNonNull(drawable);
                }
                // Posts at most one pending redraw; while the drawable is hidden nothing is
                // posted, so the render chain waits until invalidateSelf is called again.
                if (drawable.isVisible() && !drawable.invalidationHandler.hasMessages(-1)) {
                    drawable.invalidationHandler.sendEmptyMessageAtTime(-1, 0L);
                }
            } catch (Exception e) {
                // Any failure stops playback and clears the due time so no further render is
                // scheduled.
                e.printStackTrace();
                drawable.nextRenderTime = Long.MIN_VALUE;
                drawable.playing = false;
            } catch (Throwable ignored) {
                drawable.nextRenderTime = Long.MIN_VALUE;
                drawable.playing = false;
            }

        }
    }
}
