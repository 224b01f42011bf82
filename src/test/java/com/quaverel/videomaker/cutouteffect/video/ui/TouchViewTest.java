/*
 * Checks the matrix bookkeeping of TouchView, built from a host view, a parent bitmap and an item
 * bitmap. One test drags and then calls postMatrix repeatedly, to show that a drag step counts
 * only once. The other shows how an item larger than its parent is fitted and centred on the first
 * postMatrix.
 */
package com.quaverel.videomaker.cutouteffect.video.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchViewTest {
    @Test
    public void aDragStepIsAppliedOnceHoweverOftenItRedraws() {
        View host = new View(Robolectric.buildActivity(Activity.class).setup().get());
        TouchView touch = new TouchView(host, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        // Places the item at (0, 0) at scale 1, so the drag alone sets the translation.
        touch.setupDefualtPosition(0, 0, 1f);
        long t = SystemClock.uptimeMillis();
        touch.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A move to the DOWN point adds nothing; the following move from x 10 to 25 is the single
        // 15 px step.
        touch.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
        touch.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 25, 10, 0));
        // Three postMatrix calls, as three redraws would make; the translation must stay 15, not
        // 45.
        touch.postMatrix();
        touch.postMatrix();
        touch.postMatrix();
        assertEquals(15f, touch.getTotalTranslateX(), 0.01f);
    }

    @Test
    public void anItemTooBigForAWideParentIsFittedByItsHeight() {
        View host = new View(Robolectric.buildActivity(Activity.class).setup().get());
        TouchView touch = new TouchView(host, Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888));
        // Parent 400x100, item 600x200. By height the scale is 100 / 200 = 0.5, which gives
        // 300x100; by width it would be 400 / 600 ≈ 0.67, too tall at about 133. Centring 300 in
        // 400 leaves 50 on each side, and the height fills exactly, so y stays 0.
        touch.postMatrix();
        assertEquals(0.5f, touch.getTotalRatio(), 0.001f);
        assertEquals(50f, touch.getTotalTranslateX(), 0.01f);
        assertEquals(0f, touch.getTotalTranslateY(), 0.01f);
    }
}
