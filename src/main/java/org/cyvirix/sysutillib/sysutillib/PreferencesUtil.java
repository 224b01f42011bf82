package org.cyvirix.sysutillib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in named private SharedPreferences files.
 */
public class PreferencesUtil {

    public static void save(Context context, String prefsName, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    /**
     * @return the stored value, or null when the key was never saved
     */
    public static String get(Context context, String prefsName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }
}
