/*
 * Sends text or images to other apps with ACTION_SEND intents, optionally limited to one package.
 * Text and Uri sharing are static calls that check the target is installed and then start the
 * activity at once. Bitmap sharing needs an instance: shareImage has BitmapIoCache write the
 * bitmap as a JPEG. Its finish listener then turns the written path into a file or FileProvider
 * Uri and passes it to shareImageFromUri with the instance's package, title and text.
 */
package com.quaverel.videomaker.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quaverel.videomaker.R;

import org.cyvirix.sysutillib.otherapp.OtherApp;

import java.io.File;

/**
 * Shares to other apps
 */

public class ShareToApp {

    /**
     * Only the constructor sets these fields; shareImage and its listener read them.
     */
    private Activity activity;
    private String packageName;
    private String title;
    private String text;
    private Bitmap bmp;

    public ShareToApp(Activity activity, String packageName, String title, String text, Bitmap bmp) {
        this.activity = activity;
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.bmp = bmp;
    }

    /**
     * Returns false without starting anything when a named package is not installed or when any
     * exception is thrown, such as no activity handling the intent. A null packageName leaves the
     * choice of app to the system.
     */
    public static boolean shareText(Activity activity, String packageName, String title, String text) {

        try {
            if (packageName != null && !OtherApp.isInstalled(activity, packageName)) {
                return false;
            }

            Intent share = new Intent(Intent.ACTION_SEND);

            share.setType("text/plain");

            share.putExtra(Intent.EXTRA_SUBJECT, title);

            share.putExtra(Intent.EXTRA_TEXT, text);

            if (packageName != null) {
                share.setPackage(packageName);
            }

            activity.startActivity(share);

            return true;
        } catch (Exception exp) {
            return false;
        }
    }

    /**
     * Reports failures by toast instead of a return value: a null Uri shows the no-image warning,
     * and a missing package or any thrown exception shows the not-installed warning.
     */
    public static void shareImageFromUri(Activity activity, String packageName, String title, String text, Uri uri) {
        try {
            if (uri == null) {
                Toast.makeText(activity,activity.getResources().getString(R.string.warning_no_image), Toast.LENGTH_LONG).show();
                return;
            }

            if (packageName != null && !OtherApp.isInstalled(activity, packageName)) {
                Toast.makeText(activity,activity.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
                return;
            }

            Intent share = new Intent(Intent.ACTION_SEND);

            share.setType("image/*");

            share.putExtra(Intent.EXTRA_STREAM, uri);

            share.putExtra(Intent.EXTRA_TITLE, title);

            share.putExtra(Intent.EXTRA_TEXT, text);

            if (packageName != null) {
                share.setPackage(packageName);
            }

            activity.startActivity(share);

        } catch (Exception exp) {
            Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by all instances and overwritten each time any instance finishes writing a JPEG.
     */
    public static String imagePath;


    /**
     * These static getters let the anonymous listener in shareImage read the outer instance's
     * fields.
     */
    public static Activity getActivity(ShareToApp shareToApp) {
        return shareToApp.activity;
    }

    public static String getPackageName2(ShareToApp shareToApp) {
        return shareToApp.packageName;
    }

    public static String getTitle(ShareToApp shareToApp) {
        return shareToApp.title;
    }

    public static String getText(ShareToApp shareToApp) {
        return shareToApp.text;
    }

    /**
     * A null or recycled bitmap shows the no-image warning, and the installed check runs before
     * anything is written.
     */
    public void shareImage() {
        try {
            if (bmp != null && !bmp.isRecycled()) {

                if (packageName != null && !OtherApp.isInstalled(activity, packageName)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
                } else {

                    BitmapIoCache bitmapIoCache = new BitmapIoCache(activity.getPackageName() + ".jpg", bmp);
                    // The listener is set before putJPG is called, so it is in place when the
                    // write reports completion.
                    bitmapIoCache.setputJPGListener(new BitmapIoCache.putJPGListener() {
                        @Override
                        public void putJPGFinished() {
                            imagePath = BitmapIoCache.path;

                            if (imagePath == null)
                                return;
                            Uri uri = null;
                            File file = new File(imagePath);

                            int intValue = Build.VERSION.SDK_INT;
                            int i = getActivity(ShareToApp.this).getApplicationInfo().targetSdkVersion;

                            // The two conditions are complements, so exactly one Uri form is
                            // chosen. For example, a device on API 23 gets a file Uri, while API
                            // 30 with targetSdkVersion 29 gets a content Uri from the app's
                            // ".fileprovider" authority.
                            if (intValue < 24 || i < 23) {
                                uri = Uri.fromFile(file);
                            }
                            if (intValue >= 24 && i >= 23) {
                                uri = FileProvider.getUriForFile(getActivity(ShareToApp.this), getActivity(ShareToApp.this).getPackageName() + ".fileprovider", file);
                            }
                            if (uri == null) return;

                            shareImageFromUri(getActivity(ShareToApp.this), getPackageName2(ShareToApp.this), getTitle(ShareToApp.this), getText(ShareToApp.this), uri);
                        }
                    });
                    bitmapIoCache.putJPG();
                }


            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.warning_no_image), Toast.LENGTH_LONG).show();
            }
        } catch (Exception exp) {
            throw exp;
        }
    }
}
