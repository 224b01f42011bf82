/*
 * Process-wide registry that starts downloads and tracks them by a key derived from the URL.
 * startTask and startZipTask each build a MultiTask and wrap the caller's listener in an
 * ArtMultiTaskCallback. They store the task in the map under its key and hand an ArtDownloadTask
 * to the shared executor. That download task then moves the MultiTask between not downloaded,
 * downloading and downloaded, which isTaskDownloading reads back. configCallback lets a different
 * listener take over an existing task's events.
 */
package com.quaverel.videomaker.net;

import android.content.Context;
import android.text.TextUtils;

import com.quaverel.videomaker.cutouteffect.loader.ArtAppExecutor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ArtMultipleTaskUtil {

    /**
     * Keyed by key(url); an entry is replaced whenever a task for the same URL starts, and none is
     * removed here, so finished tasks stay with their final state.
     */
    private Map<String, MultiTask> tasks = new HashMap<>();
    private static volatile ArtMultipleTaskUtil instance;

    /**
     * Two lowercase hex digits per byte: masking with 0xFF drops the sign, so byte -1 becomes 255
     * and "ff", and a single digit such as "a" for 10 is padded to "0a".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }


    /**
     * Created lazily with double-checked locking; the volatile field makes the fully built
     * instance visible to other threads.
     */
    public static ArtMultipleTaskUtil getInstance() {
        if (instance == null) {
            synchronized (ArtMultipleTaskUtil.class) {
                if (instance == null) {
                    instance = new ArtMultipleTaskUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Hex MD5 of the URL's bytes in the platform default charset, 32 characters long; if MD5 is
     * unavailable the decimal hashCode is used instead, which can be negative, such as "-42".
     */
    public static String key(String url) {
        String cacheKey;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(url.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(url.hashCode());
        }

        return cacheKey;
    }

    /**
     * Retags the listener with the URL's key and replaces the task's wrapper, so the previous
     * listener gets no further events; if no task exists yet, only the tag is set.
     */
    public void configCallback(ArtTaskCallback callback, String url) {
        if (callback != null && !TextUtils.isEmpty(url)) {
            callback.setTag(key(url));
            MultiTask task = tasks.get(key(url));
            if (task != null) {
                task.setCallback(new ArtMultiTaskCallback(callback));
            }
        }
    }

    /**
     * True only while the state is downloading; a null URL, an unknown key, or a finished or
     * failed task gives false.
     */
    public boolean isTaskDownloading(String url) {
        if (url != null) {
            if (tasks.get(key(url)) != null) {
                if (tasks.get(key(url)).getCurrentState() == MultiTask.STATE_DOWNLOADING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Results default to the main thread.
     */
    public void startTask(boolean isNet, Context context, String fileUrl, String downloadPath, String filePath, ArtTaskCallback callback) {
        startTask(isNet, context, fileUrl, downloadPath, filePath, callback, true);
    }

    public void startZipTask(boolean isNet, Context context, String fileUrl, String downloadPath, String filePath, String unzZipPath, ArtTaskCallback callback) {
        // An empty URL returns silently and the listener is never told.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        String key = key(fileUrl);
        if (callback != null) {
            callback.setTag(key);
        }
        MultiTask task = new MultiTask(key);

        // A null callback still gets a wrapper, which then ignores every event.
        task.setCallback(new ArtMultiTaskCallback(callback));
        if (isNet) {
            task.setSource(MultiTask.SOURCE_NET);
        } else {
            task.setSource(MultiTask.SOURCE_ASSET);
        }
        // Starting the same URL again replaces the earlier MultiTask in the map, even one still
        // downloading; the earlier task keeps its own wrapper and runs on.
        tasks.put(key, task);

        // Uses the zip constructor, so results always arrive on the main thread; context must be
        // non-null because getApplicationContext is called on it.
        ArtDownloadTask downloadTask = new ArtDownloadTask(context.getApplicationContext(), task, fileUrl, downloadPath, filePath, true, unzZipPath);
        ArtAppExecutor.getExecutor().execute(downloadTask);
    }


    public void startTask(boolean isNet, Context context, String fileUrl, String downloadPath, String filePath, ArtTaskCallback callback, boolean isMainThreadResult) {
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        String key = key(fileUrl);
        if (callback != null) {
            callback.setTag(key);
        }
        MultiTask task = new MultiTask(key);

        task.setCallback(new ArtMultiTaskCallback(callback));
        if (isNet) {
            task.setSource(MultiTask.SOURCE_NET);
        } else {
            task.setSource(MultiTask.SOURCE_ASSET);
        }
        tasks.put(key, task);
        // isMainThreadResult decides whether start, progress and early failures are posted to the
        // main thread; completion is posted there regardless.
        ArtDownloadTask downloadTask = new ArtDownloadTask(context.getApplicationContext(), task, fileUrl, downloadPath, filePath, isMainThreadResult);
        ArtAppExecutor.getExecutor().execute(downloadTask);
    }


    /**
     * Mutable record of one download (key, source, state and listener wrapper) shared between the
     * registry map and its ArtDownloadTask.
     */
    public static class MultiTask {

        public static final int STATE_NOT_DOWNLOAD = 17;
        public static final int STATE_DOWNLOADED = 18;
        public static final int STATE_DOWNLOADING = 19;
        public static final int SOURCE_NET = 20;
        public static final int SOURCE_ASSET = 21;
        /**
         * A new task starts as not downloaded and from the network until setSource changes it.
         */
        private int currentState = STATE_NOT_DOWNLOAD;
        private int source = SOURCE_NET;
        private ArtMultiTaskCallback callback;

        public MultiTask(String taskKey) {
            this.taskKey = taskKey;
        }

        private String taskKey;

        public ArtMultiTaskCallback getCallback() {
            return callback;
        }

        public int getCurrentState() {
            return currentState;
        }

        public int getSource() {
            return source;
        }

        public String getTaskKey() {
            return taskKey;
        }

        public void setCallback(ArtMultiTaskCallback callback) {
            this.callback = callback;
        }

        public void setCurrentState(int currentState) {
            this.currentState = currentState;
        }

        public void setSource(int source) {
            this.source = source;
        }

    }
}
