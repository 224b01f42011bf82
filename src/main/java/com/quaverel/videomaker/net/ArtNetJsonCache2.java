package com.quaverel.videomaker.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Caches the JSON answer of a POST API on disk, one file per URL, with a max age per URL kept in
 * preferences. A URL is expired when it has no cached answer or its answer is older than its max
 * age (a max age of 0 means always expired).
 */
public class ArtNetJsonCache2 {

    private static final String PREF_NAME = "art_net_json_cache";

    private final Context context;
    private CacheCallback cacheCallback;

    public ArtNetJsonCache2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public interface CacheCallback {
        void dataError();

        void jsonDown(String json);
    }

    public void setCacheCallback(CacheCallback cacheCallback) {
        this.cacheCallback = cacheCallback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private File cacheFile(String url) {
        File dir = new File(context.getCacheDir(), "net_json");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, ArtMultipleTaskUtil.key(url));
    }

    public void setNetApiMaxAge(Context context, String url, long maxAgeMs) {
        prefs(context).edit().putLong("max_age_" + ArtMultipleTaskUtil.key(url), maxAgeMs).apply();
    }

    public boolean isMaxSet(Context context, String url) {
        return prefs(context).getLong("max_age_" + ArtMultipleTaskUtil.key(url), 0L) > 0L;
    }

    public boolean isExpires(Context context, String url) {
        String key = ArtMultipleTaskUtil.key(url);
        long maxAge = prefs(context).getLong("max_age_" + key, 0L);
        long savedAt = prefs(context).getLong("saved_at_" + key, 0L);
        if (maxAge <= 0L || savedAt <= 0L || !cacheFile(url).exists()) {
            return true;
        }
        long age = System.currentTimeMillis() - savedAt;
        return age < 0L || age > maxAge;
    }

    /**
     * The cached answer for the URL, or null.
     */
    public String get(String url) {
        File file = cacheFile(url);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POSTs postData as JSON and blocks until the answer is in. A good answer is cached and handed
     * to jsonDown. On failure, mode 1 (a max age was set, so an earlier answer was good) hands the
     * stale cached answer to jsonDown when there is one; otherwise dataError is called.
     */
    public void getJsonFromNet(String url, JSONObject postData, int mode) {
        String json = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = (postData == null ? "{}" : postData.toString()).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    json = readAll(in);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (!TextUtils.isEmpty(json)) {
            save(url, json);
            if (cacheCallback != null) {
                cacheCallback.jsonDown(json);
            }
            return;
        }
        String stale = mode == 1 ? get(url) : null;
        if (cacheCallback != null) {
            if (stale != null) {
                cacheCallback.jsonDown(stale);
            } else {
                cacheCallback.dataError();
            }
        }
    }

    private void save(String url, String json) {
        try (FileOutputStream out = new FileOutputStream(cacheFile(url))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            prefs(context).edit().putLong("saved_at_" + ArtMultipleTaskUtil.key(url), System.currentTimeMillis()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
