package com.tms.android.lib.models;

/**
 * A kind of document an image can be filed as. A new one, with no fields, is the blank choice.
 */
public class DocumentType extends TableRow {
    public String getId() {
        return getString("id");
    }

    @Override
    public String toString() {
        return getString("descr", "");
    }
}
