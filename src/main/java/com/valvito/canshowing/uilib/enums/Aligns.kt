/*
 * Alignment codes shared as plain Int constants rather than an enum.
 */
package com.valvito.canshowing.uilib.enums

object Aligns {
    const val ALIGN_NONE = -1
    const val ALIGN_TOP = 1
    const val ALIGN_BOTTOM = 0
}
