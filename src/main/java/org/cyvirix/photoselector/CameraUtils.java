package org.cyvirix.photoselector;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file a camera app writes its photo to: under the app's external Pictures folder, handed out
 * through the app's FileProvider ("<package>.fileprovider", paths in res/xml/file_paths.xml).
 */
public class CameraUtils {

    /** Absolute path of the last capture file handed out. */
    public static String sCameraPath;

    public static Uri getOutputMediaFileUri(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        sCameraPath = file.getAbsolutePath();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
