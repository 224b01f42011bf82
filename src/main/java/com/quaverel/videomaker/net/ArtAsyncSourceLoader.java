/*
 * Copies a bundled asset or an HTTP resource to a file path in 4096-byte chunks and reports
 * progress and completion through a SimpleCallback. The asset copy posts every callback to the
 * main-thread executor, while the URL download calls the listener directly on the calling thread.
 * Both methods close their streams in nested finally blocks, print and rethrow any exception, and
 * do not delete a partially written file. setCacheDir stores a directory path only when it ends
 * with a slash and creates the directory if it is missing.
 */
package com.quaverel.videomaker.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.quaverel.videomaker.cutouteffect.loader.ArtAppExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ArtAsyncSourceLoader {

    private String cachePath;

    public void saveToDiskFromAsset(Context context, String assetname, final String savePath, final SimpleCallback listener) throws Exception {
        try {
            if (context != null) {
                InputStream inStream = context.getAssets().open(assetname);
                FileOutputStream fs = null;
                try {

                // The total comes from available(), which InputStream defines only as an estimate,
                // so the final progress value can differ from it.
                final int bytesTotal = inStream.available();
                fs = new FileOutputStream(savePath);
                byte[] buffer = new byte[4096];
                int byteread = 0;
                int bytesum = 0;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                    bytesum += byteread;
                    // Each chunk posts its own running total, giving increasing values such as
                    // 4096 and then 8192, with the last value equal to the bytes copied.
                    final int progress = bytesum;
                    ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.downloadProgress(progress, bytesTotal);
                            }
                        }
                    });
                }
                // Completion is posted after the last progress task has been posted.
                ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.down();
                        }
                    }
                });

                } finally {
                    // The nested finally makes sure the output file is closed even if closing the
                    // input stream throws.
                    try {
                        inStream.close();
                    } finally {
                        if (fs != null) {
                            fs.close();
                        }
                    }
                }
            } else {
                // A null context throws here; the catch below prints the error and rethrows it to
                // the caller.
                throw new RuntimeException("context can not be null");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void saveToDiskFromUrl(String path, final String savePath, final SimpleCallback listener) throws Exception {
        URL reqestUrl = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) reqestUrl.openConnection();
        // Connect and read timeouts are both set.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("GET");
        // Asking for identity encoding keeps the body uncompressed, so the bytes read match the
        // content length. getContentLength returns -1 when the length is unknown.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setDoInput(true);
        try {
            int reponseCode = conn.getResponseCode();
            if (reponseCode == HttpURLConnection.HTTP_OK) {
                final int bytesTotal = conn.getContentLength();
                InputStream inputStream = conn.getInputStream();
                FileOutputStream fs = null;
                try {
                fs = new FileOutputStream(savePath);
                byte[] buffer = new byte[4096];
                int byteread = 0;
                int bytesum = 0;
                while ((byteread = inputStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                    bytesum += byteread;
                    final int progress = bytesum;
                    // The listener runs on the calling thread, and on Android this whole method
                    // must run off the main thread because it does network I/O.
                    if (listener != null) {
                        listener.downloadProgress(progress, bytesTotal);
                    }
                }
                if (listener != null) {
                    listener.down();
                }
                } finally {
                    try {
                        inputStream.close();
                    } finally {
                        if (fs != null) {
                            fs.close();
                        }
                    }
                }
            } else {
                // Any status other than 200 throws with the status code as its message. The
                // exception is caught below, printed and rethrown, and the connection is still
                // disconnected.
                throw new RuntimeException(String.valueOf(conn.getResponseCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Disconnect runs on every path, both after success and after an exception.
            conn.disconnect();
        }

    }

    public interface SourceCallback {
        void imageLoaded(Bitmap bitmap);

        void imageLoadedError(Exception e);

        void down();

        void downloadProgress(int bytesDone, int bytesTotal);
    }

    /**
     * Every method is empty, so callers override only the callbacks they need.
     */
    public static class SimpleCallback implements SourceCallback {
        @Override
        public void imageLoaded(Bitmap bitmap) {

        }

        @Override
        public void imageLoadedError(Exception e) {

        }

        @Override
        public void down() {

        }

        @Override
        public void downloadProgress(int bytesDone, int bytesTotal) {

        }
    }

    public interface NetCallback {
        void done(String res);

        void fail(Exception e);
    }

    public void setCacheDir(String cachePath) {
        // A path without a trailing slash is ignored: "/data/cache/" is stored and created, while
        // "/data/cache" leaves cachePath unchanged and creates nothing.
        if (cachePath.endsWith("/")) {
            this.cachePath = cachePath;
        } else {
            return;
        }
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
