package com.miribex.utils;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry event with one key/value parameter. Nothing is sent when a part is empty.
 */
public class AdFlurryPointUtil {
    public static void sendFlurryPoint(String event, String key, String value) {
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            FlurryAgent.logEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
