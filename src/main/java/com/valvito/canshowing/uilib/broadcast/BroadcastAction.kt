/*
 * Collects the action strings for this library's broadcasts; each is a distinct string with the
 * com.canshowing.ACTION_ prefix, for use as the action in BroadcastSend and BroadcastRegister.
 */
package com.valvito.canshowing.uilib.broadcast

object BroadcastAction {
    //原始数据被经过变换
    const val ACTION_ORIGIN_DATA = "com.canshowing.ACTION_ORIGIN_DATA"
    //其中一个特效被触发
    const val ACTION_EFFECT = "com.canshowing.ACTION_EFFECT"

    //头部右侧按钮
    const val ACTION_HEADER_RIGHT = "com.canshowing.ACTION_HEADER_RIGHT"

    //广告页
    const val ACTION_ADV = "com.canshowing.ACTION_ADV"
    //遥控器动作
    const val ACTION_REMOTE = "com.canshowing.ACTION_REMOTE"
    //单格-广告
    const val ACTION_SINGLE = "com.canshowing.ACTION_SINGLE"
    //多格-模块
    const val ACTION_MULTI = "com.canshowing.ACTION_MULTI"
    //更多
    const val ACTION_MORE = "com.canshowing.ACTION_MORE"
}
