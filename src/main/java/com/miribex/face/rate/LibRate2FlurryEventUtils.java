package com.miribex.face.rate;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry events of the rate flow: one event name with a single key/value parameter.
 */
public class LibRate2FlurryEventUtils {

    public static void sendFlurryEvent(String event, String paramKey, String paramValue) {
        try {
            if (TextUtils.isEmpty(event) || TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramValue)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put(paramKey, paramValue);
            FlurryAgent.logEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
