/*
 * Helpers shared across screens: a single loading dialog held in curDialog, shown and closed on
 * the UI thread, and launching an activity by package and class name. showLoadingDialog always
 * drops any earlier dialog first, so at most one is tracked at a time, and closeLoadingDialog
 * dismisses and clears it.
 */
package com.valvito.canshowing.uilib.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AlertDialog
import com.valvito.canshowing.uilib.R
import java.io.Serializable

class ActivityUtils {
    companion object {
        /**
         * Both dialog methods touch it only inside runOnUiThread, so their accesses run on the
         * main thread.
         */
        var curDialog: AlertDialog? = null

        /**
         * The context must be an Activity; any other type makes the cast throw before the try
         * block is reached. Calling it with no dialog open does nothing.
         */
        fun closeLoadingDialog(context: Context) {
            (context as Activity).runOnUiThread(Runnable {
                try {
                    if (curDialog != null) {
                        if (curDialog!!.isShowing) {
                            curDialog!!.dismiss()
                        }
                        curDialog = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        }

        fun goTarget(context: Context, packageName: String, activityName: String) {
            goTarget(context, packageName, activityName, null)
        }

        fun showLoadingDialog(context: Context) {
            (context as Activity).runOnUiThread(Runnable {
                try {
                    if (curDialog != null) {
                        if (curDialog!!.isShowing) {
                            curDialog!!.dismiss()
                        }
                        curDialog = null
                    }
                    // Transparent, undimmed and non-cancelable, so only closeLoadingDialog can
                    // remove it.
                    curDialog = AlertDialog.Builder(context, R.style.Translucent_NoTitle).create()
                    curDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    curDialog!!.window?.setDimAmount(0f)
                    curDialog!!.setCancelable(false)
                    curDialog!!.setContentView(R.layout.ui_loading_view)
                    curDialog!!.setCanceledOnTouchOutside(false)
                    curDialog!!.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        }

        private fun goTarget(
                context: Context,
                packageName: String,
                activityName: String,
                data: Serializable?
        ) {
            // Explicit intent naming the target component; the payload goes under the "data"
            // extra.
            val intent = Intent()
            intent.component = ComponentName(packageName, activityName)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }


}
