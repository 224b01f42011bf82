/*
 * Sends a broadcast for a given action, with an optional MenuBean attached under the EFFECT_DATA
 * key.
 */
package com.valvito.canshowing.uilib.broadcast

import android.content.Context
import android.content.Intent
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.TransferBean.EFFECT_DATA

object BroadcastSend {
    fun sendBroadcast(context: Context, action: String, data: MenuBean?=null) {
        val intent = Intent(action)
        // With null data the intent carries no extra, so receivers must handle a missing effect
        // key.
        if (data != null) {
            intent.putExtra(EFFECT_DATA, data)
        }
        context.sendBroadcast(intent)
    }
}
