/*
 * Walks the effect list screen against a local effect library server. PouwerUIActivity lists seven
 * effects; tapping paste_heart selects it and opens PowerPreviewActivity with that effect; the
 * preview downloads the content and shows its picture with no loading views left; and Go opens
 * ArtCutOutPhotoSelector with the same effect. setUp points the app at the server through a system
 * property and nulls the library singleton, and tearDown stops the server and clears the property.
 */
package com.quaverel.videomaker.powers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.cutouteffect.ArtCutOutPhotoSelector;
import com.quaverel.videomaker.cutouteffect.ArtCutoutEffectLibData;
import com.quaverel.videomaker.cutouteffect.EffectLibStandInServer;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PouwerUIActivityTest {

    private EffectLibStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = EffectLibStandInServer.start(0, new File(EffectLibStandInServer.DEFAULT_DATA_DIR));
        System.setProperty("videomaker.effectlib.url", server.libUrl());
        // A fresh library, bound to this test's main looper.
        Field instance = ArtCutoutEffectLibData.class.getDeclaredField("dataWrapper");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("videomaker.effectlib.url");
    }

    @Test
    public void listsTheLibraryEffectsAndATappedCutPasteEffectPreviewsItsPictureThenGoesToThePicker() throws Exception {
        PouwerUIActivity activity = Robolectric.buildActivity(PouwerUIActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.cartoon_content_list);
        // The adapter is only set once the library has loaded; the wait is up to 200 rounds of 50
        // ms, idling the main looper each time.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Six online effects and the bundled one.
        assertEquals(7, list.getAdapter().getItemCount());
        // Some rows must be laid out, or the view holder lookup below would find nothing.
        assertTrue(list.getChildCount() > 0);

        // The library shuffles its effects; tap the cut-paste effect paste_heart.
        int pos = 0;
        // The loop has no bound: if the library lacks paste_heart it runs past the end of the list
        // and throws IndexOutOfBoundsException.
        while (!"paste_heart".equals(ArtCutoutEffectLibData.getInstance().getEffects().get(pos).getResName())) {
            pos++;
        }
        // Scrolling and then idling binds the row at pos, so its view holder exists for the
        // lookup.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap both marks the row selected and opens the preview.
        assertTrue(list.findViewHolderForAdapterPosition(pos).itemView.isSelected());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PowerPreviewActivity.class.getName(), next.getComponent().getClassName());
        ArtCutEffectRes res = (ArtCutEffectRes) next.getSerializableExtra("effect_res");
        // Comparing unique ids shows that the intent carries the tapped effect itself, not just
        // one with the same name.
        assertEquals(ArtCutoutEffectLibData.getInstance().getEffects().get(pos).getUniqueId(), res.getUniqueId());

        // paste_heart has no template project: once downloaded, its picture stays and no
        // "Loading…" is left on the screen.
        PowerPreviewActivity preview = Robolectric.buildActivity(PowerPreviewActivity.class, next).setup().windowFocusChanged(true).get();
        // Waits until the content is on disk and the preview image has a drawable; the extra idle
        // afterwards lets pending UI updates run before the visibility checks.
        for (int i = 0; i < 300 && (!res.isContentExits(preview) || preview.previewGif.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(res.isContentExits(preview));
        assertTrue(preview.previewGif.isShown());
        assertNotNull(preview.previewGif.getDrawable());
        assertFalse(preview.findViewById(R.id.view_loading_container).isShown());
        assertFalse(preview.findViewById(R.id.view_preview_downloading).isShown());

        preview.findViewById(R.id.preveiw_go_container).performClick();
        Intent picker = shadowOf(preview).getNextStartedActivity();
        // With no template project, Go leads straight to the picker, and the same effect is passed
        // on.
        assertEquals(ArtCutOutPhotoSelector.class.getName(), picker.getComponent().getClassName());
        assertEquals("paste_heart", ((ArtCutEffectRes) picker.getSerializableExtra("effect_res")).getResName());
    }
}
