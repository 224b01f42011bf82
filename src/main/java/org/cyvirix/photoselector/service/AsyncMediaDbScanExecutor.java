package org.cyvirix.photoselector.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Media library scan on a worker thread ("thumb loader"); the result is posted to the listener on
 * the main thread. initThumbLoader sets up a new loader for each scan; the listener is taken when
 * execute() is called, so two scans started one after the other each answer their own listener.
 */
public class AsyncMediaDbScanExecutor {

    private static AsyncMediaDbScanExecutor instance;

    private final Context context;
    private final MediaDbScan mediaDbScan;
    private final ExecutorService thumbLoader = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMediaDbScanListener listener;

    private AsyncMediaDbScanExecutor(Context context, MediaDbScan mediaDbScan) {
        this.context = context.getApplicationContext();
        this.mediaDbScan = mediaDbScan;
    }

    public static synchronized void initThumbLoader(Context context, MediaDbScan mediaDbScan) {
        shutdownThumbLoder();
        instance = new AsyncMediaDbScanExecutor(context, mediaDbScan);
    }

    public static synchronized AsyncMediaDbScanExecutor getInstance() {
        return instance;
    }

    /** Lets a started scan finish; the loader takes no new scan. */
    public static synchronized void shutdownThumbLoder() {
        if (instance != null) {
            instance.thumbLoader.shutdown();
        }
    }

    public void setOnMediaDbScanListener(OnMediaDbScanListener listener) {
        this.listener = listener;
    }

    public void execute() {
        final OnMediaDbScanListener l = listener;
        thumbLoader.execute(new Runnable() {
            @Override
            public void run() {
                final MediaBucket bucket = mediaDbScan.scan(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onMediaDbScanFinish(bucket);
                        }
                    }
                });
            }
        });
    }
}
