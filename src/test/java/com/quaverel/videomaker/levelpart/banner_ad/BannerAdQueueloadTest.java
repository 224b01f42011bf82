/*
 * Checks that loading the editor_banner placement into a bare FrameLayout adds exactly one AdView,
 * and that this AdView holds one child once the main looper has run its posted work.
 */
package com.quaverel.videomaker.levelpart.banner_ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdQueueloadTest {

    @Test
    public void editorBannerFillsItsContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new BannerAdQueueload("editor_banner", activity, container).loadAd();
        // The load completes through callbacks on the main looper, so the container is only
        // checked after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(1, ((AdView) container.getChildAt(0)).getChildCount());
    }
}
