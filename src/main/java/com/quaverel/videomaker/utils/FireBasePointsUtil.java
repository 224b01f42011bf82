/*
 * Logs a Firebase Analytics event named by the given string, with no parameters.
 */
package com.quaverel.videomaker.utils;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBasePointsUtil {
    public static void sendFirebasePoint(Context context, String point) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(point, null);
    }

    public static void firebaseIsNewUserEvent(Context my_context, String logic) {
    }

}
