package com.miribex.face.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miribex.face.rate.controller.RateController;
import com.miribex.face.rate.controller.RateParamBean;
import com.miribex.face.rate.controller.RateUtil;
import com.miribex.face.rate.dialog.LibRate2RateDialog;
import com.miribex.face.rate.dialog.LibRate2StarDialogLottie;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LibRate2RateControllerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The three singletons keep the first context for the process, so they outlive a test's
        // Application: start from a fresh process and launch the app as Android does.
        for (Class<?> c : new Class<?>[]{LibRate2RateController.class, RateController.class, RateUtil.class}) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        RuntimeEnvironment.getApplication().onCreate();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The share screen's bean, read from Remote Config (here its shipped defaults). */
    private static RateParamBean bean() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        RateParamBean bean = new RateParamBean();
        bean.setV2rate_rate(config.getLong("v2rate_rate"));
        bean.setV2ask_switch(config.getString("v2ask_switch"));
        bean.setV2rate_user(config.getLong("v2rate_user"));
        bean.setV2rate_max_times(config.getLong("v2rate_max_times"));
        bean.setV2rate_show_time(config.getString("v2rate_show_time"));
        bean.setV2rate_style_show(config.getString("v2rate_style_show"));
        bean.setV2rate_language(config.getString("v2rate_language"));
        return bean;
    }

    /** Save on the share screen: ask dialog, "Nice", then the star dialog; returns the star dialog. */
    private Dialog askThenStars() {
        assertTrue(LibRate2RateController.getInstance(activity)
                .showRateDialog(bean(), activity, "Video Maker", "help@example.com"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof LibRate2RateDialog && ask.isShowing());
        ask.findViewById(R.id.btn_positive).performClick();
        Dialog stars = ShadowDialog.getLatestDialog();
        assertTrue(stars instanceof LibRate2StarDialogLottie && stars.isShowing());
        assertFalse(ask.isShowing());
        return stars;
    }

    private static void rate(Dialog stars, int starId) {
        View star = stars.findViewById(starId);
        long t = SystemClock.uptimeMillis();
        star.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        stars.findViewById(R.id.btn_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveStarsOpenStorePage() {
        Dialog stars = askThenStars();
        rate(stars, R.id.start5_gray);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(stars.isShowing());
    }

    @Test
    public void fewerStarsOpenFeedbackMailAndRatedUserIsNotAskedAgain() {
        rate(askThenStars(), R.id.start3_gray);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Video Maker"));
        // Share entry 3 is a configured show time ("1,3,5"), but the user has rated.
        LibRate2RateController controller = LibRate2RateController.getInstance(activity);
        controller.showRateDialog(bean(), activity, "Video Maker", "help@example.com");
        assertFalse(controller.showRateDialog(bean(), activity, "Video Maker", "help@example.com"));
    }

    @Test
    public void gateRefusesWhenConfigSaysNo() {
        RateParamBean no = bean();
        no.setV2rate_rate(0);
        assertFalse(LibRate2RateController.getInstance(activity)
                .showRateDialog(no, activity, "Video Maker", "help@example.com"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void secondLaunchBucketWaitsForTheAppsSecondStart() {
        RateParamBean second = bean();
        second.setV2rate_user(2);
        second.setV2rate_show_time("1,2");
        LibRate2RateController controller = LibRate2RateController.getInstance(activity);
        assertFalse(controller.showRateDialog(second, activity, "Video Maker", "help@example.com"));
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(controller.showRateDialog(second, activity, "Video Maker", "help@example.com"));
    }
}
