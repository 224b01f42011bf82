package com.valvito.canshowing.uilib.enums

/**
 * Row layouts of BaseAdapter: grid, horizontal grid, list with names, tab text, plain list.
 */
enum class ListTypeEnum {
    GRID,
    GRID_H,
    TITLE_LIST,
    TEXT,
    LIST
}
