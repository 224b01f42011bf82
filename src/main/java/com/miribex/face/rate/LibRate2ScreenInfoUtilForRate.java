package com.miribex.face.rate;

import android.content.Context;

/**
 * Screen size and dp conversion for sizing the rate dialogs.
 */
public class LibRate2ScreenInfoUtilForRate {

    /**
     * Screen width in pixels.
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
