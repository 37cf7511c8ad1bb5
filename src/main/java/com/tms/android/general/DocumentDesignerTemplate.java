package com.tms.android.general;

import com.tms.android.lib.models.TableRow;

/**
 * A report template that a confirmation can be printed with.
 */
public class DocumentDesignerTemplate extends TableRow {
    @Override
    public String toString() {
        return getString("descr", "");
    }
}
