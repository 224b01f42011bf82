/*
 * Checks that showing an interstitial keeps waiting while the placement's first source fails to
 * fill and the queue moves to the next source, which then shows. Closing the shown dialog must
 * report the close. The expected event order (reload, shown, closed) and a load failure count of 1
 * pin down this path.
 */
package com.miribex.levelad.intad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaverel.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adstandin.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class NorraTecIntAdManagerTest {

    @Test
    public void showWaitsWhileTheQueueFallsToTheNextSource() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // Marks the placement's first id as no fill, so one load fails before the next source is
        // tried.
        AdNetwork.noFillIds.add("ca-app-pub-3940256099942544/1033173712");
        List<String> events = new ArrayList<>();
        try {
            // 5000 is the wait limit passed to showAd. The show must succeed well within it, so no
            // timeout event is expected.
            NorraTecIntAdManager.getInstace("base_intad").showAd(activity, 5000L, new NorraTecIntAdManager.OnIntAdManagerShowAdListener() {
                public void showSucc() {
                    events.add("shown");
                }

                public void showFail(int showTime) {
                    events.add("fail");
                }

                public void onAdClick() {
                }

                public void onAdColse() {
                    events.add("closed");
                }

                public void onAdTimeOut() {
                    events.add("timeout");
                }

                public void reloadAd() {
                    events.add("reload");
                }
            });
            // Pumps the looper as in the other ad tests, stopping early once shown is recorded.
            for (int i = 0; i < 100 && !events.contains("shown"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            // Cleared in finally because noFillIds is static and would otherwise carry over into
            // later tests.
            AdNetwork.noFillIds.clear();
        }
        // The shown ad appears as a dialog. Dismissing it and idling must produce the closed
        // callback.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("reload", "shown", "closed"), events);
        assertEquals(1, NorraTecIntAdManager.getInstace("base_intad").loadFailCount);
    }
}
