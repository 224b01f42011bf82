// Stand-in for OkGo's cache-table column (com.lzy.okgo.db.ColumnEntity); OkGo is not on Maven
// Central. A column's name and SQL type.
package com.lzy.okgo.db;

public class ColumnEntity {
    public final String columnName;
    public final String columnType;

    public ColumnEntity(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }
}
