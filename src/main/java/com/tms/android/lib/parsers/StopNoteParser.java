/*
 * Reads every row as a plain TableRow, without a row limit.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.models.TableRow;

public class StopNoteParser extends TableRowParser<TableRow> {
    public StopNoteParser() {
        super(TableRow.class);
    }
}
