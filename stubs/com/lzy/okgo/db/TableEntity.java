// Stand-in for OkGo's cache-table description (com.lzy.okgo.db.TableEntity); OkGo is not on Maven
// Central. A table's name and its columns, added in order.
package com.lzy.okgo.db;

import java.util.ArrayList;
import java.util.List;

public class TableEntity {
    public final String tableName;
    public final List<ColumnEntity> columns = new ArrayList<>();

    public TableEntity(String tableName) {
        this.tableName = tableName;
    }

    public TableEntity addColumn(ColumnEntity column) {
        columns.add(column);
        return this;
    }
}
