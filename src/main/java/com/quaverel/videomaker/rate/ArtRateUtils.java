/*
 * recordRateJson overwrites one string in private preferences, so only the latest config survives.
 * apply() makes it readable at once and writes it to disk in the background.
 */
package com.quaverel.videomaker.rate;

import android.content.Context;

/**
 * Keeps the last fetched remote "RateConfig" JSON.
 */
public class ArtRateUtils {
    private static final String PREFS_KEY = "pcut_rate_config";
    private static final String RATE_JSON = "rate_json";

    public static void recordRateJson(Context context, String rateJson) {
        context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit().putString(RATE_JSON, rateJson).apply();
    }
}
