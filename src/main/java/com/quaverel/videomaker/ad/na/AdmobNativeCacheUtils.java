/*
 * Keeps one AdmobNativeAdInfo per ad unit id in a HashMap; storing an id again replaces its entry,
 * and an unknown id reads as null.
 */
package com.quaverel.videomaker.ad.na;

import java.util.HashMap;
import java.util.Map;

/**
 * Cached native ads by ad unit id.
 */
public class AdmobNativeCacheUtils {
    private final Map<String, AdmobNativeAdInfo> infos = new HashMap<>();

    public AdmobNativeAdInfo getAdmobAdInfo(String oid) {
        return infos.get(oid);
    }

    public void setAdmobAdInfo(String oid, AdmobNativeAdInfo info) {
        infos.put(oid, info);
    }
}
