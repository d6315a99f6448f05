/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Columns and rows. Row types: 0 normal, 1 inserted, 2 updated, 3 deleted; deleted rows are kept apart as removed rows.
 */
public class DataSet {
    private final String name;
    final List columns = new ArrayList();
    final List rows = new ArrayList();
    final List removedRows = new ArrayList();

    static class Row {
        int type;
        Map values = new HashMap();
        Map saved; // values before the update
    }

    public DataSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addColumn(String name, int type) {
        columns.add(new ColumnHeader(name, type));
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ColumnHeader getColumn(int index) {
        return (ColumnHeader) columns.get(index);
    }

    public int newRow() {
        rows.add(new Row());
        return rows.size() - 1;
    }

    public void set(int row, String column, Object value) {
        ((Row) rows.get(row)).values.put(column, value);
    }

    public Object getObject(int row, int column) {
        return ((Row) rows.get(row)).values.get(getColumn(column).name);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getRowType(int row) {
        return ((Row) rows.get(row)).type;
    }

    public Object getSavedData(int row, int column) {
        Row r = (Row) rows.get(row);
        return (r.saved == null ? r.values : r.saved).get(getColumn(column).name);
    }

    public int getRemovedRowCount() {
        return removedRows.size();
    }

    public Object getRemovedData(int row, int column) {
        return ((Row) removedRows.get(row)).values.get(getColumn(column).name);
    }
}
