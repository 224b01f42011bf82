/*
 * Builds a mailto intent to mEmailAddress whose subject is mAppName plus Feedback and whose body
 * lists the app version, the device maker and model, and the Android release, then starts it from
 * the activity. Both setters should run before startFeedback, because unset fields stay empty
 * strings. When no app handles the intent, a short toast is shown instead.
 */
package com.miribex.face.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens the user's e-mail app with a feedback mail to the support address: the subject names the
 * app, the body starts with the app version and the device.
 */
public class LibRate2EmailFeedback {
    private final Activity mActivity;
    private String mAppName = "";
    private String mEmailAddress = "";

    public LibRate2EmailFeedback(Activity activity) {
        this.mActivity = activity;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    public void startFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mEmailAddress));
        // EXTRA_EMAIL repeats the address for mail apps that read the recipient from the extras
        // instead of from the mailto URI.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, mAppName + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, deviceInfo() + "\n\n");
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "No email app installed on device", Toast.LENGTH_SHORT).show();
        }
    }

    private String deviceInfo() {
        String version = "";
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            // If the package lookup fails, version stays empty and the body still lists the
            // device.
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "App: " + mAppName + " " + version + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE;
    }
}
