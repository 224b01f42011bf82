/*
 * Maps short action keys to fully qualified action strings: each constant holds its key in type,
 * and getAction matches a given key against those keys and returns the matching action string.
 */
package com.valvito.canshowing.uilib.enums

enum class ActionEnum(
    var type: String
) {
    EFFECT("effect"),
    CONFIG("config"),
    MORE("more"),
    SINGLE("single"),
    MULTI("multi"),
    ADV("adv"),
    DATA("data"),           // 原始的数据
    REMOTE("remote");



    companion object {
        fun getAction(action: String): String {
            // Matching is on the exact, case-sensitive key, and any key not listed here falls
            // through to an empty string.
            return when (action) {
                EFFECT.type -> "com.canshowing.ACTION_EFFECT"
                CONFIG.type -> "com.canshowing.ACTION_HEADER_RIGHT"
                MORE.type -> "com.canshowing.ACTION_MORE"
                SINGLE.type -> "com.canshowing.ACTION_SINGLE"
                MULTI.type -> "com.canshowing.ACTION_MULTI"
                ADV.type -> "com.canshowing.ACTION_ADV"
                DATA.type -> "com.canshowing.ACTION_ORIGIN_DATA"
                REMOTE.type -> "com.canshowing.ACTION_REMOTE"
                else -> ""
            }
        }
    }

}
