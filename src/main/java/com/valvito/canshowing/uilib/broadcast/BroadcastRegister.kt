package com.valvito.canshowing.uilib.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

object BroadcastRegister {
    fun registerAction(context: Context, action: String, cls: Class<*>): Register {
        val filter = IntentFilter()
        filter.addAction(action)
        val register = Register(cls)
        // Android 13 and later take an export flag; NOT_EXPORTED limits delivery to this app's own
        // broadcasts. Earlier versions export the receiver, so it takes only senders that hold the
        // manifest's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                register,
                filter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                register,
                filter,
                context.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",
                null
            )
        }
        // Returned so the caller can unregister it; nothing here does.
        return register
    }


    class Register(private var cls: Class<*>) : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) {
                return
            }
            // Reuses the received intent, so its action and extras reach the cls activity.
            intent.setClass(context, cls)
            context.startActivity(intent)
        }
    }
}
