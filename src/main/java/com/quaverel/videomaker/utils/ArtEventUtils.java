/*
 * Logs analytics events to Flurry and Firebase, catching any exception and printing its stack
 * trace so that logging never throws to the caller. The Flurry overloads differ in whether a
 * parameter map is sent and whether the event is named by the key or by a separate name.
 */
package com.quaverel.videomaker.utils;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverel.videomaker.effect.ArtCutPasterApp;

import java.util.HashMap;
import java.util.Map;

public class ArtEventUtils {

    /**
     * Flurry event named by the key, with the key/value pair as parameter
     */
    public static void pointItemEvent(Context ctx, String key, String value) {
        try {
            // A null context or an empty or null key or value drops the event without logging
            // anything.
            if (ctx == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            FlurryAgent.logEvent(key, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Firebase event, suffixed with "_new" for first-open users
     */
    public static void fireBaseEvent(String eventName) {
        try {
            // The flag is static app state, so every event in the same process gets the same
            // suffix: for a first-open user "save" is logged as "save_new". The null bundle means
            // no parameters are sent.
            if (ArtCutPasterApp.firstOpenUser) {
                FirebaseAnalytics.getInstance(ArtCutPasterApp.getContext()).logEvent(eventName + "_new", null);
            } else {
                FirebaseAnalytics.getInstance(ArtCutPasterApp.getContext()).logEvent(eventName, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flurry event with a key/value parameter
     */
    public static void pointItemEvent(Context ctx, String eventName, String key, String value) {
        try {
            if (ctx == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils.isEmpty(eventName)) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            FlurryAgent.logEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flurry event without parameters
     */
    public static void pointItemEvent(Context ctx, String key) {
        // The context is not used here and the key is not checked, so an empty key still reaches
        // Flurry.
        try {
            FlurryAgent.logEvent(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
