/*
 * saveImage returns at once and runs the whole save on the shared ArtAppExecutor. It makes the
 * folder, names the file by the current time, compresses the bitmap into it, asks the media
 * scanner to index it, and posts the outcome to a main-looper Handler.
 */
package com.quaverel.videomaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.quaverel.videomaker.cutouteffect.loader.ArtAppExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cyvirix.sysutillib.bitmap.output.save.SaveDoneListener;

/**
 * Saves a finished picture into the gallery: Pictures/&lt;folderName&gt;/&lt;yyyyMMdd_HHmmssSSS&gt;.png (or
 * .jpg), written on a worker thread and handed to the media scanner. The listener hears the file's
 * Uri, or the exception, on the main thread.
 */
public class ArtSaveToSDNew {

    public static void saveImage(final Context context, final Bitmap bitmap, final String folderName,
                                 final Bitmap.CompressFormat format, final SaveDoneListener listener) {
        // Bound to the main looper whatever thread calls saveImage, so both listener calls run on
        // the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        ArtAppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new java.io.IOException("cannot create " + dir);
                    }
                    // Millisecond time stamp with Locale.US digits. Two saves into one folder
                    // within the same millisecond get the same name, and the later one overwrites
                    // the earlier.
                    String name = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date())
                            + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
                    final File file = new File(dir, name);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        if (!bitmap.compress(format, 100, out)) {
                            throw new java.io.IOException("compress failed");
                        }
                    } finally {
                        // Closed even when compress fails, before that failure reaches the catch
                        // below.
                        out.close();
                    }
                    // A scan with no callback, so the listener may hear the Uri before the gallery
                    // lists the file.
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSaveDone(Uri.fromFile(file));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onSavingException(e);
                        }
                    });
                }
            }
        });
    }
}
