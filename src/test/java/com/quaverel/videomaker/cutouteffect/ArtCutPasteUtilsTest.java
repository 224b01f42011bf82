/*
 * Cuts a masked region out of a 40×40 red photo with ArtCutPasteUtils and checks the box, crop
 * size and transparency.
 */
package com.quaverel.videomaker.cutouteffect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtCutPasteUtilsTest {
    @Test
    public void cutsThePersonOutByTheMaskAndCropsToItsBox() {
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The mask is white over x 10–19 and y 12–29, transparent elsewhere.
        for (int y = 12; y < 30; y++) {
            for (int x = 10; x < 20; x++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }

        Rect rect = ArtCutPasteUtils.getMaskRect(mask);
        // Both mask-rect methods must find the same box.
        assertEquals(rect, ArtCutPasteUtils.acquireMaskRect(mask));
        Bitmap cut = ArtCutPasteUtils.acquireCutPasteCropBmp(photo, mask, rect);

        // The crop is one pixel wider and taller than the rect, which fits a rect whose right and
        // bottom are inclusive.
        assertEquals(rect.width() + 1, cut.getWidth());
        assertEquals(rect.height() + 1, cut.getHeight());
        // Two pixels inside the mask's top-left corner, mapped into crop coordinates, keep the
        // photo's red; the crop's corner is transparent.
        assertEquals(Color.RED, cut.getPixel(10 - rect.left + 2, 12 - rect.top + 2));
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
    }
}
