package com.tms.android.lib.models;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One row of a server data set: its fields by column name, and its child rows grouped by the
 * element name they came under. It is no Map, so that an Intent carries it whole through a Parcel.
 */
public class TableRow implements Serializable {
    private final HashMap<String, String> fields = new HashMap<String, String>();
    private final HashMap<String, List<TableRow>> childRows = new HashMap<String, List<TableRow>>();

    public String get(String column) {
        return fields.get(column);
    }

    public boolean containsKey(String column) {
        return fields.containsKey(column);
    }

    public String put(String column, String value) {
        return fields.put(column, value);
    }

    public HashMap<String, List<TableRow>> getChildRows() {
        return childRows;
    }

    /**
     * The child rows under the given name, empty when there are none.
     */
    public List<TableRow> getChildRows(String name) {
        List<TableRow> rows = childRows.get(name);
        return rows == null ? new ArrayList<TableRow>() : rows;
    }

    /**
     * Makes the row for a child element of the given name. Subclasses return their own row types.
     */
    public TableRow newChildRow(String name) {
        return new TableRow();
    }

    public String getString(String column) {
        return get(column);
    }

    public String getString(String column, String defaultValue) {
        return containsKey(column) ? get(column) : defaultValue;
    }

    public int getInt(String column) {
        return Util.isEmptyString(get(column)) ? 0 : Integer.parseInt(get(column));
    }

    public BigDecimal getDecimal(String column) {
        return Util.isEmptyString(get(column)) ? null : new BigDecimal(get(column));
    }

    public String getDateTimeAsString(String column) {
        return DataFormatter.dateDisplay(get(column));
    }
}
