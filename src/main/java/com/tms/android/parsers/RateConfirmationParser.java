/*
 * Reads every row as a RateConfirmation, which needs a no-argument constructor for newInstance.
 */
package com.tms.android.parsers;

import com.tms.android.dsp.report.RateConfirmation;
import com.tms.android.lib.parsers.TableRowParser;

public class RateConfirmationParser extends TableRowParser<RateConfirmation> {
    public RateConfirmationParser() {
        super(RateConfirmation.class);
    }
}
