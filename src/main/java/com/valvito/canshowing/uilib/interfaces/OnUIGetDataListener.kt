package com.valvito.canshowing.uilib.interfaces

import com.valvito.canshowing.uilib.bean.MenuBean

/**
 * themeType carries the same strings as ThemeEnum's theme names.
 */
interface OnUIGetDataListener {
    /**
     * @param themeType grid / list / banner / grid_h / pan / tab_list
     * @param themeId id
     */
    fun onGetData(themeId: String, themeType: String, data: MenuBean)
}
