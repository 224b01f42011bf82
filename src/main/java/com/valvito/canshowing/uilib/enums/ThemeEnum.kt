/*
 * Layout themes keyed by an Int code and a string name; both public lookups funnel into one
 * private search.
 */
package com.valvito.canshowing.uilib.enums

enum class ThemeEnum(
    private var code: Int?,       // banner:0;  grid:1;  grid_h:2;   list:3;  tab_list:4;  pan:5;;
    private var theme: String?      // banner;  grid;  grid_h;  list;  tab_list;  pan
) {
    BANNER(0, "banner"),
    GRID(1, "grid"),
    GRID_H(2,"grid_h"),
    LIST(3, "list"),
    TAB_LIST(4, "tab_list"),
    PAN(5, "pan");

    override fun toString(): String {
        return "ThemeEnum(code=$code, theme=$theme)"
    }



    companion object {

        /**
         * Returns the first constant whose code or name matches; each public overload passes a
         * value for the other key that no constant holds.
         */
        private fun getTheme(code: Int?, theme: String?): ThemeEnum? {
            for (te in values()) {
                if (te.code == code) {
                    return te
                }
                if (te.theme == theme) {
                    return te
                }
            }
            return null
        }

        /**
         * Name-only lookup, e.g. "list" gives LIST.
         */
        fun getTheme(theme: String? = ""): ThemeEnum? {
            return ThemeEnum.getTheme(null, theme)
        }

        /**
         * Code-only lookup, e.g. 2 gives GRID_H.
         */
        fun getTheme(code: Int? = null): ThemeEnum? {
            return ThemeEnum.getTheme(code, "")
        }
    }


}
