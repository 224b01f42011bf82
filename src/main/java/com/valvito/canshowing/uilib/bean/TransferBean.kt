/*
 * Holds the Intent extra key under which BroadcastSend attaches a MenuBean.
 */
package com.valvito.canshowing.uilib.bean

object TransferBean {
    const val EFFECT_DATA = "effect"
}
