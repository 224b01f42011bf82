/*
 * Exercises the interstitial queue held in ArtCutPasterApp: a show at the enter point and the
 * interval holding the next, the daily show cap, the new-users-only config, a load timeout that
 * moves to the next ad source, and the delay of the loading cover activity. Tests change the ad
 * config by rewriting the ad_levelpart_info default before the first activity is built, and make
 * ids unresponsive through the static AdNetwork.silentIds, which clear empties after every test.
 */
package com.quaverel.videomaker.levelpart.int_ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.levelpart.FbEvent;

import org.cyvirix.sysutillib.sysutillib.PreferencesUtil;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import adstandin.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    static final String ADMOB_ID = "ca-app-pub-3940256099942544/1033173712";

    @After
    public void clear() {
        AdNetwork.silentIds.clear();
    }

    /**
     * At most 300 rounds, each sleeping 10 ms of real time and moving the main looper on by 100
     * ms, so up to 30 simulated seconds pass; passing a supplier that returns false simply runs
     * every round.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Replaces one value of the ad config JSON, as a fetched config would. */
    static void setConfig(String from, String to) {
        String json = FirebaseRemoteConfig.getInstance().getString("ad_levelpart_info");
        // Asserting the old text is present makes a changed default fail here instead of leaving
        // the config silently unchanged.
        assertTrue(json.contains(from));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.singletonMap("ad_levelpart_info", (Object) json.replace(from, to)));
    }

    @Test
    public void enterShowsThenIntervalHoldsTheNext() throws Exception {
        Robolectric.buildActivity(Activity.class).setup().get();
        idleUntil(() -> ArtCutPasterApp.interstitalAdQueueload.isLoaded());
        // Any app-open dialog is kept so the interstitial can be told apart from it.
        Dialog appOpen = ShadowDialog.getLatestDialog();

        IntAdShowU.showIntAd(true, "enter");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotSame(appOpen, ad);
        assertTrue(ad.isShowing());
        assertNotNull(PreferencesUtil.get(RuntimeEnvironment.getApplication(), "intad_config", "lastshowtime"));

        ad.dismiss();
        // After a full idle run with the show interval in force, the queue is expected to be
        // neither loading nor loaded, so the back show that follows has nothing to show and the
        // latest dialog is still the dismissed ad.
        idleUntil(() -> false);
        InterstitalAdQueueload next = ArtCutPasterApp.interstitalAdQueueload;
        assertFalse(next.isLoading() || next.isLoaded());
        IntAdShowU.showIntAd(true, "back");
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dailyCapStopsTheLoad() throws Exception {
        // The count key carries today's date in the default locale, so saving 10 under it marks
        // today's shows as already used before the app starts.
        String today = "showcount_" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        PreferencesUtil.save(RuntimeEnvironment.getApplication(), "intad_config", today, "10");
        Robolectric.buildActivity(Activity.class).setup().get();
        idleUntil(() -> false);
        assertFalse(ArtCutPasterApp.interstitalAdQueueload.isLoading() || ArtCutPasterApp.interstitalAdQueueload.isLoaded());
    }

    @Test
    public void newUsersOnlyConfigSkipsReturningUser() throws Exception {
        // Allinter_user 1 together with isNewUser false is expected to keep this returning user
        // from getting interstitials, so no ad object is even created.
        setConfig("\"Allinter_user\":3", "\"Allinter_user\":1");
        FbEvent.isNewUser = false;
        Robolectric.buildActivity(Activity.class).setup().get();
        idleUntil(() -> false);
        assertFalse(ArtCutPasterApp.interstitalAdQueueload.isLoading() || ArtCutPasterApp.interstitalAdQueueload.isLoaded());
        assertNull(ArtCutPasterApp.interstitalAdQueueload.getcIntAd());
    }

    @Test
    public void loadTimeoutMovesToTheNextId() throws Exception {
        // Lowering admob_int from 30 to 1 shortens the wait on the AdMob source; with its id
        // silent, the queue must give up on it within the idle rounds and end loaded from
        // IntAdPartApplovin.
        setConfig("\"admob_int\":30", "\"admob_int\":1");
        AdNetwork.silentIds.add(ADMOB_ID);
        Robolectric.buildActivity(Activity.class).setup().get();
        idleUntil(() -> ArtCutPasterApp.interstitalAdQueueload.isLoaded());
        assertTrue(ArtCutPasterApp.interstitalAdQueueload.getcIntAd() instanceof IntAdPartApplovin);
    }

    @Test
    public void showingAdCoverClosesAfterItsDelay() {
        Activity cover = Robolectric.buildActivity(ShowLoadingAdActivity.class).setup().get();
        // Stopping 100 ms short of DELAY_MILLIS leaves the cover open; 200 ms more passes the
        // delay, so it is then finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShowLoadingAdActivity.DELAY_MILLIS - 100));
        assertFalse(cover.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(cover.isFinishing());
    }
}
