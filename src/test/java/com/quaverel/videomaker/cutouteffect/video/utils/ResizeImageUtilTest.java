/*
 * Checks ResizeImageUtil.resize with a short-side target of 500, on one picture above that size
 * and one below it.
 */
package com.quaverel.videomaker.cutouteffect.video.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizeImageUtilTest {
    @Test
    public void shrinksTheShortSideAndEvensTheSizes() {
        // The short side 751 is brought to 500 and the width follows the ratio: 1001 * 500 / 751 ≈
        // 666.4, and 667 is expected.
        Bitmap resized = ResizeImageUtil.resize(Bitmap.createBitmap(1001, 751, Bitmap.Config.ARGB_8888), 500);
        assertEquals(500, resized.getHeight());
        assertEquals(667, resized.getWidth());
        // Below the target the picture is not enlarged; only the odd width 41 drops to 40, and 30
        // stays.
        Bitmap small = ResizeImageUtil.resize(Bitmap.createBitmap(41, 30, Bitmap.Config.ARGB_8888), 500);
        assertEquals(40, small.getWidth());
        assertEquals(30, small.getHeight());
    }
}
