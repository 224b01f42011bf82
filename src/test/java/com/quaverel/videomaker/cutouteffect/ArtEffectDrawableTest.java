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
        long end = System.nanoTime() + 10_000_000_000L;
        while (drawable.currentBitmap.getPixel(5, 5) != Color.BLUE && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(Color.BLUE, drawable.currentBitmap.getPixel(5, 5));
        assertEquals(Color.RED, drawable.currentBitmap.getPixel(99, 5));
        drawable.stop();
    }
}
