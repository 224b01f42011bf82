// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served on Maven
// Central: only the members this app calls. Defaults are read for real from the app's defaults XML
// (<defaultsMap><entry><key/><value/></entry>...). There is no config server here: fetchAndActivate
// completes successfully with nothing new to activate, so the defaults stay in force.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads the defaults XML resource of the running app. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Context context = ActivityThread.currentApplication();
            Map<String, String> read = new HashMap<>();
            XmlResourceParser p = context.getResources().getXml(resourceId);
            String key = null;
            String text = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    text = null;
                } else if (e == XmlPullParser.TEXT) {
                    text = p.getText();
                } else if (e == XmlPullParser.END_TAG) {
                    if ("key".equals(p.getName())) {
                        key = text;
                    } else if ("value".equals(p.getName()) && key != null) {
                        read.put(key, text == null ? "" : text);
                        key = null;
                    }
                    text = null;
                }
            }
            p.close();
            synchronized (defaults) {
                defaults.clear();
                defaults.putAll(read);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** As the SDK's map form; values are kept as their string form. */
    public Task<Void> setDefaultsAsync(Map<String, Object> map) {
        synchronized (defaults) {
            defaults.clear();
            for (Map.Entry<String, Object> en : map.entrySet()) {
                defaults.put(en.getKey(), String.valueOf(en.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** "" when the key has no value, as the SDK. */
    public String getString(String key) {
        synchronized (defaults) {
            String v = defaults.get(key);
            return v == null ? "" : v;
        }
    }

    /** 0 when the key has no value; a value that is not a number throws, as the SDK. */
    public long getLong(String key) {
        String v = getString(key);
        return v.isEmpty() ? 0L : Long.parseLong(v.trim());
    }
}
