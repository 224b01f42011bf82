package com.quaverel.videomaker.cutouteffect.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background pool for downloads, unzips and JSON loads, plus an executor that posts back to
 * the main thread.
 */
public class ArtAppExecutor {

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static Executor getExecutor() {
        return executor;
    }

    public static class MainThreadExecutor implements Executor {

        private static final MainThreadExecutor instance = new MainThreadExecutor();

        private final Handler handler = new Handler(Looper.getMainLooper());

        public static MainThreadExecutor instance() {
            return instance;
        }

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
