package com.tms.android.lib.models;

/**
 * An image kept on the server for a record.
 */
public class Image extends TableRow {
    public String getId() {
        return getString("id");
    }

    @Override
    public String toString() {
        return getString("descr", "") + "  " + getDateTimeAsString("date_time");
    }
}
