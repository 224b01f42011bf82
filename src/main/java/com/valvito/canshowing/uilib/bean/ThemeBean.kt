/*
 * Holds the settings for one themed content block: ID and type, main and backup content URLs,
 * background image, font colour, height and alignment, a title with a more label and action, its
 * MenuBean items, and a nested ConfigBean of autoplay, grid and spacing options. Both classes
 * implement Serializable, and each toString gives a one-line text dump of its fields.
 */
package com.valvito.canshowing.uilib.bean

import android.widget.LinearLayout
import java.io.Serializable

/**
 * Every property has a default, so ThemeBean() builds an empty theme; height starts as
 * WRAP_CONTENT (-2) and align as -1.
 */
class ThemeBean(
    var id: String = "",
    var type: String = "",
    var contentUrl: String = "",
    var contentBackUpUrl: String = "",
    var backImgUrl: String = "",
    var fontColor: String = "",
    var height: Int = LinearLayout.LayoutParams.WRAP_CONTENT,
    var align: Int = -1,
    var title: String = "",
    var more: String = "",
    var moreAction: String = "",

    var itemAction: String = "",
    var contentList: MutableList<MenuBean> = mutableListOf(),

    var config: ConfigBean = ConfigBean()
) : Serializable {
    /**
     * String fields are wrapped in single quotes, while height, align, contentList and config are
     * added bare, the last two through their own toString.
     */
    override fun toString() = StringBuilder("ThemeBean(").append("id='").append(id).append("', ")
        .append("type='").append(type).append("', ")
        .append("contentUrl='").append(contentUrl).append("', ")
        .append("contentBackUpUrl='").append(contentBackUpUrl).append("', ")
        .append("backImgUrl='").append(backImgUrl).append("', ")
        .append("height=").append(height).append(", ")
        .append("align=").append(align).append(", ")
        .append("title='").append(title).append("', ")
        .append("more='").append(more).append("', ")
        .append("moreAction='").append(moreAction).append("', ")
        .append("contentList=").append(contentList).append(", ")
        .append("config=").append(config).append(')')
        .toString()

    /**
     * The defaults give a 3000 ms loop with auto on, row and col at -1, square corners, and 4 for
     * the divider and every margin and padding.
     */
    class ConfigBean : Serializable {
        override fun toString(): String {
            return String.format(
                "ConfigBean(loopTime=%s, auto=%s, row=%s, col=%s, cornerType='%s', desc='%s', innerDivider=%s, horizontalMargin=%s, verticalMargin=%s, horizontalPadding=%s, verticalPadding=%s, galleryType=%s, panType='%s')",
                loopTime,
                auto,
                row,
                col,
                cornerType,
                desc,
                innerDivider,
                horizontalMargin,
                verticalMargin,
                horizontalPadding,
                verticalPadding,
                galleryType,
                panType
            )
        }

        // This is the only constructor and the one place the val panType is set, so every
        // ConfigBean has panType "left".
        constructor() {
            panType = "left"
        }

        // These three have private setters, so code outside ConfigBean can read them but not
        // change them.
        var galleryType = 0
            private set
        var nameShow = false
            private set
        var tabDown = false
            private set

        var loopTime: Long = 3000
        var auto = true
        var row = -1
        var col = -1
        var cornerType = "square"
        var desc: String = ""
        var innerDivider: Int = 4
        var horizontalMargin: Int = 4
        var verticalMargin: Int = 4
        var horizontalPadding: Int = 4
        var verticalPadding: Int = 4
        val panType: String
    }
}
