/*
 * Checks the native queue's fallback: with the first source's id in AdNetwork.noFillIds, loading
 * share_native ends on NativeAdPartApplovin, calls the success listener once and puts a single
 * MaxAdView in the container.
 */
package com.quaverel.videomaker.levelpart.native_ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaverel.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import adstandin.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class NativeAdQueueloadTest {

    @Test
    public void unfilledSourceFallsToTheNextWhichFillsTheContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resets the remote config to the app's XML defaults, so a config changed by another test
        // does not alter the placement.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdNetwork.noFillIds.add("ca-app-pub-3940256099942544/2247696110");
        AtomicInteger loaded = new AtomicInteger();
        try {
            NativeAdQueueload queue = new NativeAdQueueload("share_native", activity, container);
            queue.setLoadSuccessListener(loaded::incrementAndGet);
            queue.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(queue.isLoaded());
            assertTrue(queue.getCurLoadAd() instanceof NativeAdPartApplovin);
        } finally {
            AdNetwork.noFillIds.clear();
        }
        // A count of 1 shows the listener fired for the fallback fill only, not for the unfilled
        // source.
        assertEquals(1, loaded.get());
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
    }
}
