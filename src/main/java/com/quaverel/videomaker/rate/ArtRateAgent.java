/*
 * Static helpers that decide whether the rate dialog may appear and that count how often it has
 * appeared. Counters, the last-open time and the "already rated or sent feedback" flag live in the
 * "pcut_rate_prefs" SharedPreferences file. Thresholds are Remote Config strings, and each falls
 * back to a hard-coded number when it cannot be parsed. isShowRate chains its gates: the rated
 * flag, an OS-version block list, a random percentage, the total and daily caps, and then the
 * share-count cadence. showRateDialog opens ArtRateDialog only while the static showRate flag is
 * true, and then bumps both show counters.
 */
package com.quaverel.videomaker.rate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Random;

public class ArtRateAgent {

    private static String Day_Show_Count = "pcut_rate_day_show_count";
    private static String Total_Show_Count = "pcut_rate_total_show_count";
    private static String Day_In_Share_Count = "pcut_rate_inshare_count";
    private static String Day_Open_app_Time = "pcut_rate_last_open_app_time";
    private static String Rate_Key = "pcut_rate_or_feedback";
    private static String PREFS_KEY = "pcut_rate_prefs";

    /**
     * showRateDialog does nothing until a caller sets this to true; this class only reads it.
     */
    public static boolean showRate = false;


    public static int getDayShowCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return sp.getInt(Day_Show_Count, 0);
    }

    public static int getInShareCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return sp.getInt(Day_In_Share_Count, 0);
    }

    public static long getLastOpenAppTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return sp.getLong(Day_Open_app_Time, 0);
    }

    /**
     * Sets the number of shares to skip between shows; any value Integer.parseInt rejects gives 1.
     */
    public static int getRateAgainTimes(Context context) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String rateAgainTimesStr = remoteConfig.getString("rate_again_times");

            return Integer.parseInt(rateAgainTimesStr);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Sets the daily show cap; unparsable config gives 3.
     */
    public static int getRateDayMax(Context context) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String rateMaxTimesEveryDayStr = remoteConfig.getString("rate_day_maxtimes");

            int rateMaxTimesEveryDay = Integer.parseInt(rateMaxTimesEveryDayStr);

            return rateMaxTimesEveryDay;
        } catch (Exception e) {
            return 3;
        }
    }

    /**
     * Sets the share ordinal at which the first show happens; unparsable config gives 1.
     */
    public static int getRateFirstShow(Context context) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String rateFirstShowStr = remoteConfig.getString("rate_first_show");

            int rateFirstShow = Integer.parseInt(rateFirstShowStr);

            return rateFirstShow;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Sets the lifetime show cap; unparsable config gives 3.
     */
    public static int getRateTotalMax(Context context) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String rateMaxTimesStr = remoteConfig.getString("rate_total_maxtimes");

            int rateMaxTimes = Integer.parseInt(rateMaxTimesStr);

            return rateMaxTimes;
        } catch (Exception e) {
            return 3;
        }
    }

    public static int getTotalShowCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return sp.getInt(Total_Show_Count, 0);
    }

    /**
     * Resets only the daily counter; the total counter is never reset here, and commit() writes
     * synchronously.
     */
    public static void initDayShowCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(Day_Show_Count, 0);
        editor.commit();
    }

    /**
     * Returns true at most once per 86,400,000 ms (24 h) and stores the new time as a side effect.
     * With no stored time the value read is 0, so the first call returns true.
     */
    public static boolean isInitInAppTime(Context context) {
        long mi = ArtRateAgent.getLastOpenAppTime(context);
        if ((System.currentTimeMillis() - mi) >= 86400000L) {
            ArtRateAgent.setLastOpenAppTime(context);
            return true;
        }
        return false;
    }

    /**
     * Once setRateOrFeedBack has stored true, isShowRate returns false on every call after that.
     */
    public static boolean isRateOrFeedBack(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        return sp.getBoolean(Rate_Key, false);
    }

    /**
     * Treats rate_rate as a whole-number percentage. nextInt(100)+1 gives 1..100, so "30" passes
     * about 30% of the time, "0" never passes and "100" always passes. A non-digit value, or one
     * too large for parseInt, leaves the result false.
     */
    public static boolean isRateShow(Context context) {
        boolean bool = false;
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String rateStr = remoteConfig.getString("rate_rate");

            if (rateStr.matches("^\\d+$")) {
                Random random = new Random();
                int rateInt = random.nextInt(100) + 1;
                int newRate = Integer.parseInt(rateStr);
                if (rateInt <= newRate) {
                    bool = true;
                }
            }
        } catch (Exception e) {
        }
        return bool;
    }

    /**
     * Gates run in order and stop at the first failure. The random gate rolls again on every call,
     * so repeated calls can answer differently.
     */
    public static boolean isShowRate(Context context) {
        String currentOSVersion = "";
        if (ArtRateAgent.isRateOrFeedBack(context)) {
            return false;
        }
        int currentOSNum = Build.VERSION.SDK_INT;
        currentOSVersion = String.valueOf(currentOSNum);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String systems = remoteConfig.getString("rate_notshow_versions");

        // This is a plain substring test, not a parsed list. On API 30, any list string containing
        // "30", such as "29,30", blocks the dialog.
        if (!TextUtils.isEmpty(systems) && systems.contains(currentOSVersion)) {
            return false;
        }
        if (!ArtRateAgent.isRateShow(context)) {
            return false;
        }
        if (ArtRateAgent.getTotalShowCount(context) >= ArtRateAgent.getRateTotalMax(context)) {
            return false;
        }
        if (ArtRateAgent.getDayShowCount(context) >= ArtRateAgent.getRateDayMax(context)) {
            return false;
        }
        // The stored share count is passed in unchanged; shouldShowRate adds one locally, and
        // setInShareCount is what persists the increment.
        int inShare = ArtRateAgent.getInShareCount(context);
        int rateInterval = ArtRateAgent.getRateAgainTimes(context);
        int rateFirstShow = ArtRateAgent.getRateFirstShow(context);

        if (!shouldShowRate(inShare, rateFirstShow, rateInterval)) {
            return false;
        }
        return true;
    }

    /**
     * Uses a read-then-write increment; each call adds one to the day's shows.
     */
    public static void setDayShowCount(Context context) {
        int mRateDayShowInt = ArtRateAgent.getDayShowCount(context);
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(Day_Show_Count, mRateDayShowInt + 1);
        editor.commit();
    }

    /**
     * Callers bump this once per share so that shouldShowRate sees the next ordinal.
     */
    public static void setInShareCount(Context context) {
        int inShareCount = ArtRateAgent.getInShareCount(context);
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(Day_In_Share_Count, inShareCount + 1);
        editor.commit();
    }

    public static void setLastOpenAppTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(Day_Open_app_Time, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Sets the flag permanently; nothing in this class clears it.
     */
    public static void setRateOrFeedBack(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Rate_Key, true);
        editor.commit();
    }

    public static void setTotalShowCount(Context context) {
        int mRateTotalShowInt = ArtRateAgent.getTotalShowCount(context);
        SharedPreferences sp = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(Total_Show_Count, mRateTotalShowInt + 1);
        editor.commit();
    }

    // Show on the first-show share, then once every (rateInterval + 1) shares after it
    private static boolean shouldShowRate(int inShare, int rateFirstShow, int rateInterval) {
        // inShare arrives as the count before the current share, so after +1 it is this share's
        // ordinal.
        inShare++;
        if (inShare == rateFirstShow) {
            return true;
        }
        if (inShare > rateFirstShow) {
            // Worked example with first=1 and interval=1: ordinal 1 shows; ordinal 2 has divide 1,
            // and 1 % 2 ≠ 0, so no show; ordinal 3 has divide 2, and 2 % 2 = 0, so it shows.
            int divide = inShare - rateFirstShow;
            if (divide % (rateInterval + 1) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Shows nothing once the activity is finishing. If show() throws, the exception is swallowed
     * before the counters increment, so the failed attempt is not counted.
     */
    public static void showRateDialog(Activity activity) {
        try {
            if (showRate) {
                if (!activity.isFinishing()) {
                    ArtRateDialog dialog = new ArtRateDialog(activity);
                    dialog.show();
                    ArtRateAgent.setDayShowCount(activity);
                    ArtRateAgent.setTotalShowCount(activity);
                }
            }
        } catch (Exception e) {
        }
    }
}
