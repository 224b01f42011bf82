/*
 * Exercises the banner manager's load and show paths under Robolectric. A placement with no ids
 * must report a failed load. Each of two banner kinds must accept one show and fail a second. A
 * placement configured by the packaged Remote Config defaults must load and put its view into the
 * container. The shared load helper registers a listener and pumps the main looper until a
 * callback arrives, because loading finishes asynchronously.
 */
package com.miribex.levelad.bannerad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaverel.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorraTecBannerAdManagerTest {

    /** Loads through the manager and waits for its answer; returns "fail" or "loaded". */
    static List<Object> load(NorraTecBannerAdManager manager, Activity activity) throws Exception {
        // The listener callbacks append to this list, so its order is the order the manager
        // answered in.
        List<Object> events = new ArrayList<>();
        manager.loadAd(activity, new NorraTecBannerAdManager.OnBannerAdManagerLoadListener() {
            public void loadFail(int errorCode) {
                events.add("fail");
            }

            public void loadSucc() {
                events.add("loaded");
            }
        });
        // Polls at most 100 times. Each round sleeps 10 ms of real time for background work and
        // advances the main looper's clock by 100 ms, so posted callbacks and delayed timeouts
        // run. That is about 1 s real and 10 s simulated. An empty list returned means no callback
        // came.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return events;
    }

    @Test
    public void aPlacementWithoutIdsReportsAFailedLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No ids exist under this name, so the manager must answer with a failure rather than stay
        // silent.
        NorraTecBannerAdManager manager = NorraTecBannerAdManager.getInstance("no_such_banner");
        List<Object> events = load(manager, activity);
        assertEquals(List.of("fail"), events);
    }

    @Test
    public void anApplovinBannerShownASecondTimeReportsAFailedShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        List<Object> events = new ArrayList<>();
        NorraTecBannerAd.OnBannerAdShowListener listener = new NorraTecBannerAd.OnBannerAdShowListener() {
            public void onAdNull(NorraTecBannerAd baseBannerAd) {
                events.add("null");
            }

            public void onAdShowFail(NorraTecBannerAd baseBannerAd) {
                events.add("showFail");
            }

            public void onAdShowed(NorraTecBannerAd baseBannerAd) {
                events.add("showed");
            }

            public void onClicked(NorraTecBannerAd baseBannerAd) {
            }
        };
        // Each ad is loaded with a null listener, then shown twice into the same container. The
        // first show must succeed and the second must fail, so each ad adds showed then showFail,
        // in array order.
        for (NorraTecBannerAd ad : new NorraTecBannerAd[]{new NorraTecAdPartApplovin("banner_unit"), new NorraTecMercsPartApplovin("mrec_unit")}) {
            ad.loadAd(activity, null);
            // Lets the load work posted to the main thread finish before the first show.
            shadowOf(Looper.getMainLooper()).idle();
            ad.showAd(activity, container, listener);
            ad.showAd(activity, container, listener);
        }
        assertEquals(List.of("showed", "showFail", "showed", "showFail"), events);
    }

    @Test
    public void loadedBannerIsShownInTheContainer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installs the packaged defaults so editor_banner has ids to load.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        NorraTecBannerAdManager manager = NorraTecBannerAdManager.getInstance("editor_banner");
        List<Object> events = load(manager, activity);
        // Captured after the load, so the assertion can check that showSucc hands back the very ad
        // the manager loaded.
        NorraTecBannerAd ad = manager.currentAd;
        manager.showAd(activity, 0, container, new NorraTecBannerAdManager.OnBannerAdManagerShowAdListener() {
            public void showFail(int errorCode) {
                events.add("showFail");
            }

            public void showSucc(NorraTecBannerAd baseBannerAd) {
                events.add(baseBannerAd);
            }

            public void reloadAd() {
                events.add("reload");
            }

            public void onAdTimeOut() {
            }

            public void onAdColse() {
            }

            public void onAdClick() {
            }
        });
        // Runs the show work posted to the main thread. Afterwards the events must be exactly
        // "loaded" then the ad object, with no reload or failure, and the container must hold
        // exactly one child.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertEquals("loaded", events.get(0));
        assertSame(ad, events.get(1));
        assertEquals(1, container.getChildCount());
    }
}
