package com.valvito.canshowing.uilib.interfaces

/**
 * Told when the scrolling centre column of the page reaches its end.
 */
interface OnScrollEndListener {
    fun onTouchEnd()
}
