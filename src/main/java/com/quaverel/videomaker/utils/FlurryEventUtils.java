/*
 * Reports a Flurry "Active_User" event at most once per calendar day for each uuid and version
 * pair, and sends click events. logActiveUser reads the last report time from the
 * "ActiveUser_Record" preferences. It compares that day with today through isSameDate and
 * isSameDay, then stores the new time on the shared executor.
 */
package com.quaverel.videomaker.utils;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cyvirix.sysutillib.sysutillib.PreferencesUtil;

public class FlurryEventUtils {
    /**
     * Shared cached thread pool, so preference writes run off the calling thread.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public static final String EXCEPTION = "Exception";

    /**
     * Both strings must be epoch milliseconds, and a non-numeric one makes the method return
     * false. Values are formatted and parsed back at second precision, then compared by calendar
     * day in the default time zone.
     */
    private static boolean isSameDate(String date1, String date2) {
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            Long timestamp1 = new Long(date1);
            Long timestamp2 = new Long(date2);
            String d1 = formatter1.format(timestamp1);
            String d2 = formatter2.format(timestamp2);
            Date date_1 = formatter1.parse(d1);
            Date date_2 = formatter2.parse(d2);
            cal1.setTime(date_1);
            cal2.setTime(date_2);
            return isSameDay(cal1, cal2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same day means equal era, year and day of year; a null on either side gives false.
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
        } else {
            return false;
        }
    }

    public static void logActiveUser(final Context previewActivity, String uuid, String last_version) {
        // The key joins uuid and version, so each new version starts its own record.
        final String key = uuid + last_version;
        final String sUser = PreferencesUtil.get(previewActivity, "ActiveUser_Record", key);
        final Date now = new Date();
        // No record yet: store now and report. The save runs asynchronously, so the event is sent
        // before the record is written.
        if (sUser == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    PreferencesUtil.save(previewActivity, "ActiveUser_Record", key, String.valueOf(now.getTime()));
                }
            });
            sendFlurryEvent("Active_User", uuid, last_version);
        }
        // A stored time from another day, or one that cannot be parsed, is replaced and reported;
        // a time from today sends nothing.
        if (sUser != null && !isSameDate(String.valueOf(now.getTime()), sUser)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    PreferencesUtil.save(previewActivity, "ActiveUser_Record", key, String.valueOf(now.getTime()));
                }
            });
            sendFlurryEvent("Active_User", uuid, last_version);
        }
    }

    /**
     * Sends one parameter keyed by the uuid with the version as its value; nothing is sent if any
     * argument is null or empty.
     */
    public static void sendFlurryEvent(String logic, String uuid, String last_version) {
        if (!TextUtils.isEmpty(logic) && !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(last_version)) {
            HashMap<String, String> params = new HashMap<>();
            params.put(uuid, last_version);
            FlurryAgent.logEvent(logic, params);
        }
    }

    /**
     * The event name and its parameter key are both "home_item_click".
     */
    public static void sendHomeEvent(String item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("home_item_click", item);
        FlurryAgent.logEvent("home_item_click", params);
    }

    public static void sendSizeEvent(String item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gallery_item_click", item);
        FlurryAgent.logEvent("gallery_item_click", params);
    }
}
