/*
 * Runs the cartoon screen end to end. The effect library is loaded through the test fixture, and a
 * red photo and left-half mask are put in ArtCutOutWrap's static fields. The test opens the screen
 * on cartoon_comic, taps that effect in the strip and saves. It checks that there is a single tab,
 * that the effect view lands in its container, and that saving starts the share screen with a
 * picture width.
 */
package com.quaverel.videomaker.cutouteffect.comic;

import static com.quaverel.videomaker.cutouteffect.CutoutTestFixture.find;
import static com.quaverel.videomaker.cutouteffect.CutoutTestFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.cutouteffect.CutoutTestFixture;
import com.quaverel.videomaker.effect.ArtShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtCartoonShowActivityTest {
    @Test
    public void showsTheCartoonUnderItsEffectsAndSavesToTheShareScreen() throws Exception {
        CutoutTestFixture.loadLibrary(RuntimeEnvironment.getApplication());
        // The photo and mask go in before the activity is built, so they are in place when it
        // starts.
        ArtCutOutWrap.cartoon = CutoutTestFixture.photo();
        ArtCutOutWrap.maskBit = CutoutTestFixture.leftHalfMask();
        Intent intent = new Intent().putExtra("effect_res", find("cartoon_comic")).putExtra("hasMask", true);
        ArtCartoonShowActivity activity = Robolectric.buildActivity(ArtCartoonShowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView tabs = activity.findViewById(R.id.cartoon_recyclerview_top);
        assertEquals(1, tabs.getAdapter().getItemCount());
        assertEquals("Cartoon", ((TextView) tabs.getChildAt(0).findViewById(R.id.txt_main)).getText().toString());
        RecyclerView strip = activity.findViewById(R.id.cartoon_content_list);
        // The view holder is looked up by the effect's index in the activity's own list, so the
        // click reaches the cartoon_comic item wherever it sits in the strip.
        strip.findViewHolderForAdapterPosition(activity.effectList.indexOf(find("cartoon_comic")))
                .itemView.findViewById(R.id.img).performClick();
        FrameLayout container = activity.findViewById(R.id.cartoonView_container);
        // The effect view arrives after the click rather than at once, so the test polls with the
        // looper running.
        waitFor(() -> container.getChildCount() == 1);
        assertEquals(View.VISIBLE, container.getVisibility());

        // Lays the effect view out at 300x400 by hand, because nothing lays out views here; saving
        // then has a nonzero size to render.
        container.getChildAt(0).layout(0, 0, 300, 400);
        activity.findViewById(R.id.top_ok_container).performClick();
        // Saving finishes later than the click, so the test polls until a started activity
        // appears.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(600, share.getIntExtra("shareBmpWidth", 0));
    }
}
