package com.tms.android.drs;

import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.TableRow;

/**
 * The signed-in user's settlement summary: the date and amount of each settlement.
 */
public class PayrollListActivity extends RowListActivity {
    @Override
    protected String getPath() {
        return userPath("payroll");
    }

    @Override
    protected String getRowText(TableRow row) {
        return row.getString("pay_date", "") + "   $" + row.getDecimal("amount");
    }
}
