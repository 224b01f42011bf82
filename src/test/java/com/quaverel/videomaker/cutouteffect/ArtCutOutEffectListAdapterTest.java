/*
 * Binds three effects to ArtCutOutEffectListAdapter in a two-column GridLayoutManager and checks
 * each cell's layout and tap callback. Every effect gets a 100×200 image size and only the second
 * is marked hot. The test then checks the hot badge, the cell's height-to-width ratio, and that a
 * tap on the second image reports the group name with that exact effect.
 */
package com.quaverel.videomaker.cutouteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtCutOutEffectListAdapterTest {
    @Test
    public void showsTheEffectsInTwoColumnsAndReportsATap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ArtCutEffectRes> effects = new ArrayList<>();
        for (String name : Arrays.asList("a", "b", "c")) {
            ArtCutEffectRes res = new ArtCutEffectRes();
            res.setResName(name);
            res.setImgUrl("http://127.0.0.1:9/" + name + ".png");
            // A 100×200 image makes each cell twice as tall as wide, which the assertion on the
            // root's layout params checks.
            res.setImageWidth(100);
            res.setImageHeight(200);
            effects.add(res);
        }
        // Only "b" is hot, so the hot icon is checked on the second cell.
        effects.get(1).setIs_hot(1);
        final List<Object> tapped = new ArrayList<>();
        ArtCutOutEffectListAdapter adapter = new ArtCutOutEffectListAdapter(activity, effects);
        adapter.setGroupName("Cutout");
        // The listener receives the group name set through setGroupName and the tapped effect
        // object.
        adapter.setEffectItemClickLinstener((group, res) -> {
            tapped.add(group);
            tapped.add(res);
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // All three cells are laid out; two rows fit the window.
        assertEquals(3, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.icon_hot).getVisibility());
        assertEquals(2 * second.findViewById(R.id.root).getLayoutParams().width,
                second.findViewById(R.id.root).getLayoutParams().height);
        // The tap goes to the img child, not the cell root.
        second.findViewById(R.id.img).performClick();
        assertEquals("Cutout", tapped.get(0));
        assertSame(effects.get(1), tapped.get(1));
    }
}
