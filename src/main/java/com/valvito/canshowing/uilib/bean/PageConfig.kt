/*
 * Groups a page's theme list with its PageBean, which DataBean fills from JSON using Gson.
 */
package com.valvito.canshowing.uilib.bean

import java.io.Serializable

class PageConfig(
    var themes: List<ThemeBean>,
    var page: PageBean
): Serializable {
    override fun toString(): String = "PageConfig(" +
            "themes=$themes, " +
            "page=$page)"
}
