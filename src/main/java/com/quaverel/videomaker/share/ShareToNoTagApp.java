/*
 * Shorthands for ShareToApp that fix the title to "share" and the text to empty. The overloads
 * without a package pass null, so the system offers every app that handles image sharing.
 */
package com.quaverel.videomaker.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

public class ShareToNoTagApp {


    public static void shareImageFromUri(Activity activity, String packageName, Uri uri) {
        ShareToApp.shareImageFromUri(activity, packageName, "share", "", uri);
    }

    public static void shareImageFromUri(Activity activity, Uri uri) {
        ShareToApp.shareImageFromUri(activity, null, "share", "", uri);
    }

    /**
     * Goes through the bitmap-to-JPEG path of ShareToApp.shareImage.
     */
    public static void shareImage(Activity activity, Bitmap bmp) {
        new ShareToApp(activity, null, "share", "", bmp).shareImage();
    }

    public static void shareImage(Activity activity, String packageName, Bitmap bmp) {
        new ShareToApp(activity, packageName, "share", "", bmp).shareImage();
    }
}
