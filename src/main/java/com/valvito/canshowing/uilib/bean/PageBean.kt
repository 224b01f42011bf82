/*
 * Holds the look of a page: background image or color, base and font colors, header text and
 * action, and icon URLs for the badges. Every field has a default, so the class can be created
 * without arguments.
 */
package com.valvito.canshowing.uilib.bean

import java.io.Serializable

/**
 * #C9C9C9 is an opaque gray and #000000 is black. The eight-digit #00000000 reads as fully
 * transparent in Android's #AARRGGBB form.
 */
class PageBean(
    var backImg: String = "",
    var title: String = "",
    var backImgType: String = "",
    var backColor: String = "#C9C9C9",
    var baseColor: String = "#00000000",
    var fontColor: String = "#000000",
    var headerRight: String = "",
    var headerRightAction: String = "",
    var selectionBackUrl: String = "",
    var vipIcon: String = "",
    var newIcon: String = "",
    var hotIcon: String = "",
    var descIcon: String = ""
) : Serializable {
    /**
     * Every field is quoted, so empty defaults show up as '' instead of disappearing.
     */
    override fun toString(): String = "PageBean(" +
            "backImg='$backImg', " +
            "title='$title', " +
            "backImgType='$backImgType', " +
            "backColor='$backColor', " +
            "baseColor='$baseColor', " +
            "fontColor='$fontColor', " +
            "headerRight='$headerRight', " +
            "headerRightAction='$headerRightAction', " +
            "selectionBackUrl='$selectionBackUrl', " +
            "vipIcon='$vipIcon', " +
            "newIcon='$newIcon', " +
            "hotIcon='$hotIcon', " +
            "descIcon='$descIcon')"
}
