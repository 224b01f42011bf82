/*
 * Checks that ArtEffectDrawable starts on the first of two supplied pictures and, once started,
 * wipes toward the second. The loop advances the main looper in 100 ms steps and waits for a new
 * frame after each step. It stops when the pixel at (5,5) turns blue or after 10 s.
 */
package com.quaverel.videomaker.cutouteffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtEffectDrawableTest {
    @Test
    public void wipesFromTheFirstPictureToTheSecond() throws InterruptedException {
        final Bitmap before = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        before.eraseColor(Color.RED);
        final Bitmap after = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        after.eraseColor(Color.BLUE);
        ArtEffectDrawable drawable = new ArtEffectDrawable(() -> new Bitmap[]{before, after});
        assertEquals(Color.RED, drawable.currentBitmap.getPixel(5, 5));

        drawable.start();
        // 10 s of wall time overall, measured with nanoTime.
        long end = System.nanoTime() + 10_000_000_000L;
        Bitmap frame = drawable.currentBitmap;
        while (frame.getPixel(5, 5) != Color.BLUE && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The clock moves on only once the render thread has drawn a frame for this step.
            long frameEnd = System.nanoTime() + 2_000_000_000L;
            while (drawable.currentBitmap == frame && System.nanoTime() < frameEnd) {
                Thread.sleep(5);
            }
            frame = drawable.currentBitmap;
        }
        assertEquals(Color.BLUE, frame.getPixel(5, 5));
        // When the left side first shows blue, the right edge at x=99 is still red, so the wipe
        // runs from left to right.
        assertEquals(Color.RED, frame.getPixel(99, 5));
        drawable.stop();
    }
}
