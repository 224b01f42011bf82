package com.quaverel.videomaker.effect;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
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
    }
}
