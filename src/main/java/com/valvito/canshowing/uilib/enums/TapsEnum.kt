/*
 * Tag kinds keyed by string; getTap returns the constant whose key exactly equals the input, or
 * null if none does.
 */
package com.valvito.canshowing.uilib.enums

enum class TapsEnum(
    private var tap: String
) {
    VIP("vip"),
    NEW("new"),
    HOT("hot");



    companion object {
        fun getTap(tap: String): TapsEnum? {
            for (te in values()) {
                if (te.tap == tap) {
                    return te
                }
            }
            return null
        }
    }

}
