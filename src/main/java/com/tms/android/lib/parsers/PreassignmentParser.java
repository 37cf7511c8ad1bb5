/*
 * Reads every row of a data set as a Preassignment, without a limit.
 */
package com.tms.android.lib.parsers;

import com.tms.android.lib.models.Preassignment;

public class PreassignmentParser extends TableRowParser<Preassignment> {
    public PreassignmentParser() {
        super(Preassignment.class);
    }
}
