package com.miribex.face.rate;

import android.content.Context;

/**
 * Int counters kept in a named private preferences file.
 */
public class LibRate2SharedPreUtil {

    /**
     * An absent key reads as 0.
     */
    public static int getInt(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveInt(Context context, String spName, String key, int value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
