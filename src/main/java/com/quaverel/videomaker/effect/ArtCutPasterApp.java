package com.quaverel.videomaker.effect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.miribex.face.rate.LibRate2RateController;
import com.miribex.levelad.LevelAdLocalJsonManager;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.levelpart.FbEvent;
import com.quaverel.videomaker.levelpart.appopen_ad.AppOpenManager;
import com.quaverel.videomaker.levelpart.appopen_ad.AppopenAdQueueload;
import com.quaverel.videomaker.levelpart.int_ad.InterstitalAdQueueload;
import com.quaverel.videomaker.rate.ArtFirebaseConfig;
import com.valvito.canshowing.uilib.application.UIApplication;

/**
 * The Application: holds the app context for the static helpers and the app-wide state the
 * screens share.
 */
public class ArtCutPasterApp extends Application {
    private static Context context;

    /**
     * True during the first run of the app after install; event names take "_new" then.
     */
    public static boolean firstOpenUser = false;

    /**
     * The effect of the picture last saved, for the share screen.
     */
    public static ArtCutEffectRes shareRes;

    /**
     * The app-wide ad queues: app-open (shown on return to the foreground) and interstitial.
     */
    public static AppopenAdQueueload appopenAdQueueload;
    public static InterstitalAdQueueload interstitalAdQueueload;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
        firstOpenUser = !prefs.getBoolean("opened", false);
        if (firstOpenUser) {
            prefs.edit().putBoolean("opened", true).apply();
        }
        UIApplication.initial(this);
        FbEvent.setupNewUser(this);
        ArtFirebaseConfig.getInstance(this).init();
        LevelAdLocalJsonManager.getInstance().setLocalJsonFile(this, "ad_levelpart_local.json");
        new AppOpenManager(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private boolean queueMade;
            private Activity queueActivity;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The interstitial shows over the Activity its queue is made with: the first one,
                // or the next one made or resumed after that one is destroyed.
                makeQueue(activity);
            }

            private void makeQueue(Activity activity) {
                if (!queueMade) {
                    queueMade = true;
                    queueActivity = activity;
                    interstitalAdQueueload = new InterstitalAdQueueload("base_intad", activity);
                    interstitalAdQueueload.loadAd();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                makeQueue(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == queueActivity) {
                    queueMade = false;
                    queueActivity = null;
                }
            }
        });
        // Each launch counts toward the rate prompt's user bucket (v2rate_user).
        LibRate2RateController.getInstance(this).addEnterAppTimes();
    }
}
