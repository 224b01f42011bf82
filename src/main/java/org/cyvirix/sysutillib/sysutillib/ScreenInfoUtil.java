/*
 * Reads sizes and density from the context's display metrics.
 */
package org.cyvirix.sysutillib.sysutillib;

import android.content.Context;

/**
 * Screen size and density conversions.
 */
public class ScreenInfoUtil {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5, so 26.
        return (int) (dipValue * scale + 0.5f);
    }
}
