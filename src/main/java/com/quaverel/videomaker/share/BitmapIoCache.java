package com.quaverel.videomaker.share;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes bitmaps to files on a worker thread and reports on the main thread when the file is
 * written. path holds the last JPEG written by putJPG, or null when that write failed.
 */
public class BitmapIoCache {

    public interface putJPGListener {
        void putJPGFinished();
    }

    public static String path;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String mFileName;
    private final Bitmap mBitmap;
    private putJPGListener mListener;

    public BitmapIoCache(String fileName, Bitmap bmp) {
        mFileName = fileName;
        mBitmap = bmp;
    }

    public void setputJPGListener(putJPGListener listener) {
        mListener = listener;
    }

    /**
     * Saves the bitmap as a JPEG under the pictures cache folder, sets path, then calls the
     * listener.
     */
    public void putJPG() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VideoCut/.cache");
                File file = new File(dir, mFileName);
                path = write(dir, file, mBitmap, Bitmap.CompressFormat.JPEG, 90) ? file.getAbsolutePath() : null;
                notifyFinished(mListener);
            }
        }).start();
    }

    /**
     * Saves the bitmap as a PNG at filePathName, making dirPath first. The listener is called
     * whether or not the write succeeded.
     */
    public static void AsyncPutPng(final String dirPath, final String filePathName, final Bitmap bmp, final putJPGListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                write(new File(dirPath), new File(filePathName), bmp, Bitmap.CompressFormat.PNG, 100);
                notifyFinished(listener);
            }
        }).start();
    }

    private static boolean write(File dir, File file, Bitmap bmp, Bitmap.CompressFormat format, int quality) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bmp.compress(format, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void notifyFinished(final putJPGListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.putJPGFinished();
            }
        });
    }
}
