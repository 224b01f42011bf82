/*
 * Converts dp values to pixels with the display density. dpToPx rounds the result, while
 * transformSP truncates it.
 */
package com.valvito.canshowing.uilib.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue

object DimenUtils {
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale: Float = context.getResources().getDisplayMetrics().density
        // Adding 0.5 rounds the result. At density 2.75, 10dp gives 27.5 + 0.5, which becomes 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun transformSP(context: Context, dp: Int): Int {
        val spValue = dp.toFloat()
        val res: Resources = context.getResources()
        val metrics: DisplayMetrics = res.getDisplayMetrics()
        // The result is truncated, so 27.5 becomes 27.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spValue, metrics).toInt()
    }
}
