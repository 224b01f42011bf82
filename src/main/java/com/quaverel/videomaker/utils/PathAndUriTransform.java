package com.quaverel.videomaker.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class PathAndUriTransform {
    public static Uri toUri(Context context,String url) {
        Uri uri = null;
        File file = new File(url);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context,
                    context.getApplicationInfo().packageName + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
