/*
 * Robolectric tests of the rate prompt, driven both through the share screen that a saved photo
 * opens and directly through LibRate2RateController.showRateDialog with hand-built RateParamBean
 * values. Each test starts from reset singletons and a fresh application start, then checks which
 * dialogs show and which intents the share activity starts: the store page for five stars, a
 * feedback mail for fewer, and no prompt when the configuration or the start count rules it out.
 */
package com.miribex.face.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miribex.face.rate.controller.RateController;
import com.miribex.face.rate.controller.RateParamBean;
import com.miribex.face.rate.controller.RateUtil;
import com.miribex.face.rate.dialog.LibRate2RateDialog;
import com.miribex.face.rate.dialog.LibRate2StarDialogLottie;
import com.quaverel.videomaker.effect.ArtShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibRate2RateControllerTest {
    @Before
    public void setUp() throws Exception {
        // The three singletons keep the first context for the process, so they outlive a test's
        // Application: start from a fresh process and launch the app as Android does.
        for (Class<?> c : new Class<?>[]{LibRate2RateController.class, RateController.class, RateUtil.class}) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            // The fields are static, so set is called with a null target object.
            f.set(null, null);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The share screen after a saved photo; it offers the rate prompt at once. */
    private static ArtShareActivity shareSavedPhoto() throws Exception {
        // A real 8×8 PNG is written so that the share screen gets a decodable file at the path it
        // is given.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtShareActivity.class)
                .putExtra("keyShareBmpPath", png.getPath());
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ArtShareActivity.class, intent).setup().get();
    }

    /** Ask dialog, "Nice", then the star dialog; returns the star dialog. */
    private static Dialog askThenStars() {
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof LibRate2RateDialog && ask.isShowing());
        // Tapping the positive button must close the ask dialog and leave the star dialog as the
        // latest one shown.
        ask.findViewById(R.id.btn_positive).performClick();
        Dialog stars = ShadowDialog.getLatestDialog();
        assertTrue(stars instanceof LibRate2StarDialogLottie && stars.isShowing());
        assertFalse(ask.isShowing());
        return stars;
    }

    private static void rate(Dialog stars, int starId) {
        View star = stars.findViewById(starId);
        long t = SystemClock.uptimeMillis();
        // A down and an up at point (1,1), 50 ms apart, make a tap that reaches the star view's
        // touch handling before the rate button is pressed.
        star.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        stars.findViewById(R.id.btn_rate).performClick();
        // Runs the work posted to the main looper, so the started intent and the closed dialog are
        // in place before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveStarsOpenStorePage() throws Exception {
        Activity share = shareSavedPhoto();
        Dialog stars = askThenStars();
        rate(stars, R.id.start5_gray);
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by the app's own package name.
        assertEquals("market://details?id=" + share.getPackageName(), store.getDataString());
        assertFalse(stars.isShowing());
    }

    @Test
    public void fewerStarsOpenFeedbackMailAndRatedUserIsNotAskedAgain() throws Exception {
        Activity share = shareSavedPhoto();
        rate(askThenStars(), R.id.start3_gray);
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + share.getString(com.quaverel.videomaker.R.string.feedback_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(share.getString(com.quaverel.videomaker.R.string.app_name)));
        // Share entry 3 is a configured show time ("1,3,5"), but the user has rated.
        int shown = ShadowDialog.getShownDialogs().size();
        // These two further share entries must add nothing to the dialog count taken just above.
        shareSavedPhoto();
        shareSavedPhoto();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void gateRefusesWhenConfigSaysNo() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Map<String, Object> no = new HashMap<>();
        // Copies the values now in effect for the other four keys, so only v2rate_rate differs
        // from them; with it set to 0, no dialog is expected.
        for (String key : new String[]{"v2ask_switch", "v2rate_user", "v2rate_show_time", "v2rate_style_show"}) {
            no.put(key, config.getString(key));
        }
        no.put("v2rate_rate", 0);
        config.setDefaultsAsync(no);
        shareSavedPhoto();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void anEmptyShowTimeNeverPrompts() {
        RateParamBean bean = new RateParamBean();
        bean.setV2rate_rate(100);
        bean.setV2ask_switch("on");
        bean.setV2rate_user(101);
        // With rate 100 and the switch on, the empty show time is what the test expects to refuse
        // the prompt.
        bean.setV2rate_show_time("");
        bean.setV2rate_style_show("default");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LibRate2RateController.getInstance(activity).showRateDialog(bean, activity, "Video Maker", "help@example.com"));
    }

    @Test
    public void secondLaunchBucketWaitsForTheAppsSecondStart() {
        RateParamBean second = new RateParamBean();
        second.setV2rate_rate(100);
        second.setV2ask_switch("on");
        second.setV2rate_user(2);
        second.setV2rate_show_time("1,2");
        second.setV2rate_style_show("default");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LibRate2RateController controller = LibRate2RateController.getInstance(activity);
        // Within the first start the prompt is refused; after the application's onCreate runs
        // again, the same controller and bean let it through, so the start count is what decides.
        assertFalse(controller.showRateDialog(second, activity, "Video Maker", "help@example.com"));
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(controller.showRateDialog(second, activity, "Video Maker", "help@example.com"));
    }
}
