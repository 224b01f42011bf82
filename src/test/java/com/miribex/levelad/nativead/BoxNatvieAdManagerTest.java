/*
 * Drives the native ad manager and one native source. A configured placement must fill a container
 * from the given layout. A placement without ids must end its load with error -1 and clear the
 * loading flag. A source that never answers must time out and report exactly one failure.
 * idleUntil pumps the main looper until a condition holds. The two abstract listeners give empty
 * bodies, so each test overrides only the callback it checks.
 */
package com.miribex.levelad.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaverel.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import adstandin.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class BoxNatvieAdManagerTest {

    /**
     * At most 200 rounds of 5 ms real sleep plus 100 ms of simulated looper time, so delayed
     * timeouts can fire. It returns quietly when the limit is hit and leaves the assertions to
     * fail.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void shareNativeFillsContainer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AtomicInteger shown = new AtomicInteger();
        // Shows with a 5000 ms limit into the given layout. The assertions require exactly one
        // showSucc, one child view in the container and a headline reading Ad.
        BoxNatvieAdManager.getInstance(activity, "share_native_pid_20220729_release").showAd(activity, container, 5000L,
                R.layout.native_ad_style, new Listener() {
                    @Override
                    public void showSucc() {
                        shown.incrementAndGet();
                    }
                });
        idleUntil(() -> shown.get() > 0);
        assertEquals(1, shown.get());
        assertEquals(1, container.getChildCount());
        assertEquals("Ad", ((TextView) container.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void emptyIdListEndsTheLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BoxNatvieAdManager manager = BoxNatvieAdManager.getInstance(activity, "no_such_part");
        AtomicInteger failed = new AtomicInteger();
        manager.loadAd(activity, new LoadListener() {
            @Override
            public void loadFail(int errorCode) {
                failed.set(errorCode);
            }
        });
        idleUntil(() -> failed.get() != 0);
        // -1 is the code the manager must report for a placement with no ids. The wait loop only
        // stops on a nonzero code, so a 0 code would not be seen.
        assertEquals(-1, failed.get());
        // After the failure, the loader helper must no longer report a load in progress.
        assertTrue(!manager.loaderHelper.getIsLoading());
    }

    @Test
    public void silentSourceTimesOutWithoutHanging() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The timeout is overridden to 0 seconds so it fires on the first looper pass instead of
        // after the real limit.
        NorraTecNativeAdPartApplovin part = new NorraTecNativeAdPartApplovin("YOUR_MAX_NATIVE_UNIT_ID_AI") {
            @Override
            public int getTimeOutSeconds() {
                return 0;
            }
        };
        // Adds the unit to silentIds; the test relies on the timeout, not a load answer, to end
        // the load.
        AdNetwork.silentIds.add("YOUR_MAX_NATIVE_UNIT_ID_AI");
        try {
            AtomicInteger failed = new AtomicInteger();
            part.loadAd(activity, new INativeAd.onIntAdLoadListener() {
                @Override
                public void loadSuccess(INativeAd iAd) {
                }

                @Override
                public void loadFailed(INativeAd ad, int errorCode) {
                    failed.incrementAndGet();
                }
            });
            // Starts the timeout after the load call. A count of exactly 1 shows the load ends
            // once, not twice.
            part.setupTimeOut();
            idleUntil(() -> failed.get() > 0);
            assertEquals(1, failed.get());
        } finally {
            // Cleared in finally because silentIds is static and shared with other tests.
            AdNetwork.silentIds.clear();
        }
    }

    abstract static class Listener implements BoxNatvieAdManager.NativeAdMangerShowAdListener {
        public void showFail(int errorCode) {
        }

        public void reloadAd() {
        }

        public void onAdColse() {
        }

        public void onAdClick() {
        }
    }

    abstract static class LoadListener implements BoxNatvieAdManager.NativeAdMangerLoadAdListener {
        public void HaveValidAd() {
        }

        public void AdNowLoading() {
        }

        public void loadSucc() {
        }
    }
}
