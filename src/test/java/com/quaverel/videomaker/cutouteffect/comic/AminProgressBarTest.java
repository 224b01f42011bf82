/*
 * Checks that the progress bar keeps a task scheduled on the main looper while it is attached and
 * drawn, and that once it is removed from its parent the looper has nothing left to run. The
 * looper is driven by hand, and frames are drawn into throwaway bitmaps because nothing draws the
 * window here.
 */
package com.quaverel.videomaker.cutouteffect.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AminProgressBarTest {
    @Test
    public void stripesMoveWhileShownAndStopWhenRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        AminProgressBar bar = new AminProgressBar(activity);
        bar.setProgress(100);
        // The bar gets a fixed 300x30 size, the same size as the bitmaps it is drawn into below.
        root.addView(bar, new FrameLayout.LayoutParams(300, 30));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric nothing draws the window, so the first frame is drawn here.
        bar.draw(new Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888)));
        bar.draw(new Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getNextScheduledTaskTime is above zero only while some task is still queued, so after
        // 100 ms of looper time the bar has posted more work.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);

        root.removeView(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Duration.ZERO means the queue is empty: after detaching, nothing posts again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
