/*
 * Checks that a rewarded ad shown in debug mode reports shown, then earned, then closed, once its
 * dialog is dismissed. The listener records each callback in a list so the exact order can be
 * asserted, and any timeout or fail event would break it.
 */
package com.miribex.levelad.rewardad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {

    @Test
    public void rewardIsReportedWhenTheAdIsWatched() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        RewardAdManager manager = RewardAdManager.getInstance("reward_test");
        // Set before showAd, so the show runs in debug mode; nothing else in this test supplies
        // ids for reward_test.
        manager.setDebugMode();
        manager.showAd(activity, 5000L, new RewardAdManager.OnRewardAdManagerShowAdListener() {
            public void reloadAd() {
            }

            public void showSucc() {
                events.add("shown");
            }

            public void onAdColse() {
                events.add("closed");
            }

            public void onAdEarn() {
                events.add("earned");
            }

            public void onAdClick() {
            }

            public void onAdTimeOut() {
                events.add("timeout");
            }

            public void showFail(int num) {
                events.add("fail");
            }
        });
        // Pumps the looper with 10 ms real sleeps and 100 ms simulated steps until shown arrives,
        // for at most 100 rounds.
        for (int i = 0; i < 100 && !events.contains("shown"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The reward must be reported before the close, so dismissing the dialog has to yield
        // earned and then closed.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("shown", "earned", "closed"), events);
    }
}
