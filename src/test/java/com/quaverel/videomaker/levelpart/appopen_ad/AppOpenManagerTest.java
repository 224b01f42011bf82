/*
 * Checks that an app-open ad is shown when the app comes back to the foreground after being in the
 * background. The test runs with NewProcessApp as its application, which resets the process
 * lifecycle owner and attaches its initializer before the app's own onCreate, so each test starts
 * as a new process would. The test then cycles one activity through stop and restart and expects a
 * showing dialog and a saved last-show time.
 */
package com.quaverel.videomaker.levelpart.appopen_ad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.quaverel.videomaker.effect.ArtCutPasterApp;

import org.cyvirix.sysutillib.sysutillib.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppOpenManagerTest.NewProcessApp.class)
public class AppOpenManagerTest {

    /**
     * The app as a new process starts it: the process lifecycle from scratch (tests share its static
     * owner), and its manifest provider run before onCreate.
     */
    public static class NewProcessApp extends ArtCutPasterApp {
        @Override
        public void onCreate() {
            // ProcessLifecycleOwner is a static singleton, so its counters, sent flags and
            // registry are reset by reflection; both sent flags true and zero counters match a
            // process with no started activity, so counts from an earlier test do not carry over.
            try {
                Object owner = ProcessLifecycleOwner.get();
                set(owner, "mStartedCounter", 0);
                set(owner, "mResumedCounter", 0);
                set(owner, "mPauseSent", true);
                set(owner, "mStopSent", true);
                set(owner, "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
            } catch (ReflectiveOperationException e) {
                // onCreate cannot throw checked exceptions, so a missing or renamed field fails
                // the test as an AssertionError.
                throw new AssertionError(e);
            }
            ProviderInfo info = new ProviderInfo();
            info.authority = "com.quaverel.videomaker.lifecycle-process";
            // attachInfo runs the provider's onCreate, which hooks the lifecycle owner to activity
            // callbacks as the manifest provider would before Application.onCreate.
            new ProcessLifecycleOwnerInitializer().attachInfo(this, info);
            // Runs last so the app's own setup sees the reset owner.
            super.onCreate();
        }

        private static void set(Object o, String name, Object value) throws ReflectiveOperationException {
            // Fields are looked up on ProcessLifecycleOwner itself, whatever object is passed.
            Field f = ProcessLifecycleOwner.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        }
    }

    @Test
    public void showsWhenTheAppReturnsToTheForeground() {
        ActivityController<AppCompatActivity> home = Robolectric.buildActivity(AppCompatActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ArtCutPasterApp.appopenAdQueueload.isLoaded());
        // The ad is loaded after the first launch, but nothing is shown yet.
        assertNull(ShadowDialog.getLatestDialog());

        home.pause().stop();
        // One second lets the lifecycle owner's delayed pause and stop dispatch run, so the
        // process counts as backgrounded before the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNotNull(PreferencesUtil.get(RuntimeEnvironment.getApplication(), "appopen_ad_config", "lastshowtime"));
    }
}
