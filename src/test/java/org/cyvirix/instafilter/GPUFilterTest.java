/*
 * Checks that GPUFilter.asyncFilterForFilter delivers its result on the main thread and keeps the
 * 6x4 size of the input. It uses a lookup filter given a 512x512 table bitmap. The callback
 * records the calling thread and the bitmap in atomic references, so the values are visible
 * whichever thread writes them. The test idles the main looper for up to ten seconds while it
 * waits.
 */
package org.cyvirix.instafilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.cyvirix.instafilter.filter.gpu.normal.GPUImageLookupFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPUFilterTest {
    @Test
    public void handsTheLookupResultToTheMainThread() throws InterruptedException {
        // Robolectric's EGL and GL only stand in, so the mapping itself (the shader) isn't run.
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        final AtomicReference<Thread> thread = new AtomicReference<>();
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        GPUFilter.asyncFilterForFilter(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888), filter, bitmap -> {
            thread.set(Thread.currentThread());
            result.set(bitmap);
        });
        // 10_000_000_000 ns is ten seconds; nanoTime serves as a monotonic clock for the deadline.
        long end = System.nanoTime() + 10_000_000_000L;
        while (result.get() == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Under Robolectric the main looper runs on the test thread, so this passes only if the
        // callback was posted to the looper and not called from a worker thread.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(6, result.get().getWidth());
        assertEquals(4, result.get().getHeight());
    }
}
