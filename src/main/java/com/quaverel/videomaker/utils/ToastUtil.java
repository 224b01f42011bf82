/*
 * Shows a short toast with the given text, printing and swallowing any exception thrown while
 * doing so.
 */
package com.quaverel.videomaker.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {


    public static void showToast(Context context, String str) {
        try {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
