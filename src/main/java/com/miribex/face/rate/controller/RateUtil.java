/*
 * Persists the rating counters and the "user has rated" flag in a private SharedPreferences file.
 * Each counter rises by reading the current value, adding one and writing it back with apply,
 * which updates memory at once and writes to disk in the background. A missing key reads as 0 or
 * false.
 */
package com.miribex.face.rate.controller;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class RateUtil {
    private SharedPreferences mSharedPref = null;
    private static final String SP_ENTER_APP_TIMES = "SP_ENTER_APP_TIMES";
    private static final String SP_ENTER_SHARE_ACTIVITY_TIMES = "SP_ENTER_SHARE_ACTIVITY_TIMES";
    private static final String SP_USER_HAS_RATE = "SP_USER_HAS_RATE";

    private static RateUtil _instance;

    private RateUtil(@NonNull Context context) {
        // The file name comes from the package, e.g. package "a.b.c" gives "sp_a_b_c".
        mSharedPref = context.getSharedPreferences("sp_" + context.getPackageName().replace('.', '_'),
                Context.MODE_PRIVATE);
    }

    public static RateUtil getInstance(@NonNull Context context) {
        if (_instance == null) {
            _instance = new RateUtil(context);
        }
        return _instance;
    }

    public void addEnterAppTimes() {
        int preEnterAppTimes = getEnterAppTimes();
        preEnterAppTimes++;
        mSharedPref.edit().putInt(SP_ENTER_APP_TIMES, preEnterAppTimes).apply();
    }

    public void addEnterShareActivityTimes() {
        int preEnterShareAppTimes = getEnterShareActivityTimes();
        preEnterShareAppTimes++;
        mSharedPref.edit().putInt(SP_ENTER_SHARE_ACTIVITY_TIMES, preEnterShareAppTimes).apply();
    }

    public int getEnterAppTimes() {
        // A counter never written reads as 0, the same value the default would give.
        if (!mSharedPref.contains(SP_ENTER_APP_TIMES)) {
            return 0;
        }

        return mSharedPref.getInt(SP_ENTER_APP_TIMES, 0);
    }

    public int getEnterShareActivityTimes() {
        if (!mSharedPref.contains(SP_ENTER_SHARE_ACTIVITY_TIMES)) {
            return 0;
        }

        return mSharedPref.getInt(SP_ENTER_SHARE_ACTIVITY_TIMES, 0);
    }

    public boolean hasUserRate() {
        if (!mSharedPref.contains(SP_USER_HAS_RATE)) {
            return false;
        }

        return mSharedPref.getBoolean(SP_USER_HAS_RATE, false);
    }

    public void setUserHasRate() {
        // Nothing here clears this flag, so once it is set, showRateDialog returns false on every
        // later call.
        mSharedPref.edit().putBoolean(SP_USER_HAS_RATE, true).apply();
    }
}
