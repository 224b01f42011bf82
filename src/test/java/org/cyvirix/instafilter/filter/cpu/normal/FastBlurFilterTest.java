/*
 * Blurs a five-pixel row that holds one white pixel with radius 1 and compares every output pixel
 * exactly.
 */
package org.cyvirix.instafilter.filter.cpu.normal;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastBlurFilterTest {
    @Test
    public void spreadsAPixelByTheTentWeights() {
        Bitmap src = Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888);
        src.setPixels(new int[]{0xFF000000, 0xFF000000, 0xFFFFFFFF, 0xFF000000, 0xFF000000}, 0, 5, 0, 0, 5, 1);
        // Both end pixels stay black because every pixel within radius 1 of them is black.
        Bitmap blurred = FastBlurFilter.blur(src, 1, false);
        int[] pixels = new int[5];
        // Reads the whole 5x1 row into the array, using a stride of 5.
        blurred.getPixels(pixels, 0, 5, 0, 0, 5, 1);
        // Weights 1, 2, 1 over 4: 255 / 4 = 63 beside the centre, 510 / 4 = 127 at it.
        assertArrayEquals(new int[]{0xFF000000, 0xFF3F3F3F, 0xFF7F7F7F, 0xFF3F3F3F, 0xFF000000}, pixels);
    }
}
