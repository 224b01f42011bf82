/*
 * Runs one download as a Runnable on a worker thread. It copies a file from a URL or from the
 * app's assets to a temporary download path, then renames it to its final path and may unzip it.
 * Start, progress, success and failure are reported to the task's ArtMultiTaskCallback. The
 * MultiTask it is given is the same object ArtMultipleTaskUtil keeps in its map, so state written
 * here (downloading, then downloaded or not downloaded) is what isTaskDownloading reads. Start,
 * progress and early failures follow resultInMainThread, but completion and its failure go through
 * the main-thread executor in every case.
 */
package com.quaverel.videomaker.net;

import android.content.Context;
import android.text.TextUtils;

import com.quaverel.videomaker.cutouteffect.loader.ArtAppExecutor;

import java.io.File;

import org.cyvirix.sysutillib.zip.TZipUtil;

public class ArtDownloadTask implements Runnable {

    /**
     * Shared with ArtMultipleTaskUtil's map; its state is written from this worker in run and from
     * the main thread in taskDown.
     */
    private ArtMultipleTaskUtil.MultiTask task;
    private String filePath;
    /**
     * Read as a network URL or as an asset path, depending on the task's source.
     */
    private String fileUrl;
    /**
     * Temporary target the loader writes to; filePath is filled only by the rename in taskDown,
     * once the loader reports completion.
     */
    private String downloadPath;
    private Context context;
    /**
     * Set only by the zip constructor; together with a non-empty unzZipPath it makes taskDown
     * unzip filePath after the rename.
     */
    private boolean isZip = false;
    private String unzZipPath;
    /**
     * Chooses whether start, progress and early failure callbacks are posted to the main thread or
     * called on the current thread; the zip constructor never sets it, so it stays true there.
     */
    private boolean resultInMainThread = true;

    /**
     * Receives the loader's events: down hands over to taskDown, and progress is forwarded with
     * this MultiTask attached so the listener can match its key.
     */
    private ArtAsyncSourceLoader.SimpleCallback callback = new ArtAsyncSourceLoader.SimpleCallback() {

        @Override
        public void down() {
            super.down();
            taskDown();

        }

        @Override
        public void downloadProgress(final int total, final int current) {
            super.downloadProgress(total, current);
            if (resultInMainThread) {
                ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().progress(task, total, current);
                        }
                    }
                });
            } else {
                if (task.getCallback() != null) {
                    task.getCallback().progress(task, total, current);
                }
            }

        }
    };

    /**
     * Plain download with a caller-chosen callback thread; isZip stays false, so no unzip happens.
     */
    public ArtDownloadTask(final Context context, ArtMultipleTaskUtil.MultiTask task, String fileUrl, String downloadPath, String filePath, boolean resultInMainThread) {
        this.task = task;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.downloadPath = downloadPath;
        this.context = context;
        this.resultInMainThread = resultInMainThread;
    }


    /**
     * Moves the downloaded file to its final path, unzips it if needed and reports the result on the main thread.
     */
    private void taskDown() {
        // renameTo reports failure by returning false rather than throwing, so it is turned into
        // an exception to reach the catch block and report failed.
        try {
            if (!new File(downloadPath).renameTo(new File(filePath))) {
                throw new Exception("rename failed: " + downloadPath);
            }
            // An unzip error also lands in the catch, so the task is reported failed even though
            // filePath already holds the renamed file.
            if (isZip && !TextUtils.isEmpty(unzZipPath)) {
                TZipUtil.unZip(filePath, unzZipPath);
            }
            ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.getCallback().down(task);
                    }
                    // The state changes only after the listener runs, so isTaskDownloading still
                    // returns true from inside a down callback.
                    task.setCurrentState(ArtMultipleTaskUtil.MultiTask.STATE_DOWNLOADED);
                }
            });
        } catch (Exception e) {
            ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.getCallback().failed(task);
                    }
                    // Once reset, isTaskDownloading returns false for this URL.
                    task.setCurrentState(ArtMultipleTaskUtil.MultiTask.STATE_NOT_DOWNLOAD);
                }
            });
        }

    }

    /**
     * Zip variant: resultInMainThread keeps its default of true, so every callback goes to the
     * main thread; unzipping still needs a non-empty unzZipPath.
     */
    public ArtDownloadTask(Context context, ArtMultipleTaskUtil.MultiTask task, String fileUrl, String downloadPath, String filePath, boolean isZip, String unzZipPath) {
        this.task = task;
        this.downloadPath = downloadPath;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.context = context;
        this.isZip = isZip;
        this.unzZipPath = unzZipPath;
    }

    @Override
    public void run() {
        // Any empty path or URL fails at once, without changing the task's state or starting a
        // load.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(downloadPath)) {
            if (task != null && task.getCallback() != null) {
                if (resultInMainThread) {
                    ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            task.getCallback().failed(task);
                        }
                    });
                } else {
                    task.getCallback().failed(task);
                }

            }
            return;
        }

        try {
            // Set before start is delivered, so isTaskDownloading already returns true when the
            // start callback runs.
            task.setCurrentState(ArtMultipleTaskUtil.MultiTask.STATE_DOWNLOADING);

            if (resultInMainThread) {
                ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().start(task);
                        }
                    }
                });
            } else {
                if (task.getCallback() != null) {
                    task.getCallback().start(task);
                }
            }

            ArtAsyncSourceLoader loader = new ArtAsyncSourceLoader();

            // Only SOURCE_NET and SOURCE_ASSET start a load; any other source value reports
            // failure instead.
            if (task.getSource() == ArtMultipleTaskUtil.MultiTask.SOURCE_NET) {
                loader.saveToDiskFromUrl(fileUrl, downloadPath, callback);
            } else if (task.getSource() == ArtMultipleTaskUtil.MultiTask.SOURCE_ASSET) {
                // Asset loads need the Context kept by the constructor; the network branch does
                // not use it.
                loader.saveToDiskFromAsset(context, fileUrl, downloadPath, callback);
            } else {

                if (resultInMainThread) {
                    ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (task.getCallback() != null) {
                                task.getCallback().failed(task);
                            }
                        }
                    });

                } else {
                    if (task.getCallback() != null) {
                        task.getCallback().failed(task);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (resultInMainThread) {
                ArtAppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().failed(task);
                        }
                    }
                });
            } else {
                if (task.getCallback() != null) {
                    task.getCallback().failed(task);
                }
            }

            // Reset on this worker thread, so with resultInMainThread the state may already read
            // not downloaded before the posted failed callback runs.
            task.setCurrentState(ArtMultipleTaskUtil.MultiTask.STATE_NOT_DOWNLOAD);
        }
    }
}
