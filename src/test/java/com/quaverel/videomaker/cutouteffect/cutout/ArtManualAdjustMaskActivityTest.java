/*
 * Exercises the manual mask screen on a red 120x160 photo whose mask covers its left half. Touches
 * are given in photo coordinates and mapped through the splash view's image matrix into view
 * coordinates. One test brushes the right half, erases the left, undoes, redoes, pinches to zoom
 * and resets. The other presses Next and checks what reaches the paste editor, and that a screen
 * opened to adjust a mask returns a result instead.
 */
package com.quaverel.videomaker.cutouteffect.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.ArtPasteActivity;
import com.quaverel.videomaker.cutouteffect.CutoutTestFixture;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtManualAdjustMaskActivityTest {
    /**
     * A bare effect with only a name; the Next test expects this same name back in the editor's
     * intent.
     */
    private final ArtCutEffectRes res = new ArtCutEffectRes();

    @Before
    public void setUp() {
        res.setResName("paste_heart");
        // Fresh bitmaps before each test, so strokes and cut-outs from one test never reach the
        // next.
        ArtCutOutWrap.cartoon = CutoutTestFixture.photo();
        ArtCutOutWrap.maskBit = CutoutTestFixture.leftHalfMask();
    }

    private ArtManualAdjustMaskActivity open(boolean forAdjust) {
        Intent intent = new Intent().putExtra("effect_res", res).putExtra("for_adjust_mask", forAdjust);
        ArtManualAdjustMaskActivity activity = Robolectric.buildActivity(ArtManualAdjustMaskActivity.class, intent).setup().get();
        // Drains the main looper so work posted during setup is done before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** One finger drawn down the photo's column x, from y 30 to 130, the view redrawn at each step. */
    private static void stroke(ArtSplashView splash, float x) {
        // Start, middle and end of the stroke, as x,y pairs in photo pixels.
        float[] p = {x, 30, x, 80, x, 130};
        // mapPoints rewrites p in place into view coordinates: p[0], p[1] become the touch start
        // and p[4], p[5] the end.
        splash.imageMatrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        splash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty even steps from the mapped top to the mapped bottom. For example, i = 10
            // lands halfway, at the view y of photo row 80, because the matrix keeps straight
            // lines even.
            float y = p[1] + (p[5] - p[1]) * i / 20f;
            splash.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, p[0], y, 0));
            // Each move is drawn at once, just as every alpha check in this class follows a draw.
            redraw(splash);
        }
        splash.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, p[4], p[5], 0));
    }

    private static void redraw(ArtSplashView splash) {
        splash.draw(new Canvas(Bitmap.createBitmap(splash.getWidth(), splash.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * x is a photo column: the result bitmap is indexed like the photo, without the view's matrix,
     * at row 80, the middle of each stroke.
     */
    private static int alphaAt(ArtSplashView splash, int x) {
        return Color.alpha(splash.getResultBitmap().getPixel(x, 80));
    }

    /**
     * Both fingers sit on y 100, spread px either side of x 100, so the gap between them is 2 *
     * spread. The second pointer gets id 1.
     */
    private static MotionEvent twoFingers(long t, int action, float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100 - spread;
        coords[0].y = 100;
        coords[1].x = 100 + spread;
        coords[1].y = 100;
        // Two pointers, with no meta, button, device, source or flag bits and a precision of 1.
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void brushAddsErasesUndoesRedoesResetsAndZooms() {
        ArtManualAdjustMaskActivity activity = open(false);
        ArtSplashView splash = activity.findViewById(R.id.splashView);
        redraw(splash);
        // Column 90 lies in the right half, outside the mask's columns 0 to 59, so it starts
        // transparent.
        assertEquals(0, alphaAt(splash, 90));

        stroke(splash, 90);
        // With no mode picked, the stroke adds to the mask and makes undo available.
        assertTrue(alphaAt(splash, 90) > 0);
        assertTrue(activity.findViewById(R.id.manual_undo).isEnabled());
        activity.findViewById(R.id.manual_undo).performClick();
        redraw(splash);
        assertEquals(0, alphaAt(splash, 90));
        activity.findViewById(R.id.manual_redo).performClick();
        redraw(splash);
        assertTrue(alphaAt(splash, 90) > 0);

        // Erase mode, then a stroke down column 30 inside the opaque half clears it there.
        activity.findViewById(R.id.manual_erase).performClick();
        stroke(splash, 30);
        assertEquals(0, alphaAt(splash, 30));

        // The scale before the pinch, kept to compare against after the zoom and after the reset.
        float scale = splash.appliedScale;
        long t = SystemClock.uptimeMillis();
        splash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 100, 0));
        // The second finger joins as pointer index 1, which is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        splash.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
        splash.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 20));
        // A spread of 20 then 60 takes the gap from 40 to 120 px, three times wider; the check
        // asks only for more than 1.5 times the old scale.
        splash.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 60));
        assertTrue(splash.appliedScale > scale * 1.5f);

        // Reset brings back both the scale and the starting mask: column 30 is covered again and
        // column 90 is clear, so the brush and the erase are both gone.
        activity.findViewById(R.id.manual_reset).performClick();
        assertEquals(scale, splash.appliedScale, 0.001f);
        assertTrue(alphaAt(splash, 30) > 0);
        assertEquals(0, alphaAt(splash, 90));
    }

    @Test
    public void nextHandsTheCutOutToTheEditor() {
        ArtManualAdjustMaskActivity activity = open(false);
        activity.findViewById(R.id.manual_next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtPasteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("paste_heart", ((ArtCutEffectRes) next.getSerializableExtra("effect_res")).getResName());
        ArtCutoutPicRect rect = (ArtCutoutPicRect) next.getSerializableExtra("person_rect");
        // The mask ends at column 59, so the person rect's right edge stays below 70.
        assertTrue(rect.getRight() < 70);
        // Red survives where the mask was opaque; column 100, outside it, is fully transparent.
        assertEquals(Color.RED, ArtCutOutWrap.cutout.getPixel(20, 80));
        assertEquals(0, Color.alpha(ArtCutOutWrap.cutout.getPixel(100, 80)));
        assertTrue(activity.isFinishing());

        // Opened with for_adjust_mask set, Next hands RESULT_OK back to its caller.
        ArtManualAdjustMaskActivity adjust = open(true);
        adjust.findViewById(R.id.manual_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
    }
}
