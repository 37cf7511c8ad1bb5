package com.tms.android.safety;

import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.TableRow;

/**
 * The signed-in user's motor accidents: the date and place of each.
 */
public class MotorAccidentsListActivity extends RowListActivity {
    @Override
    protected String getPath() {
        return userPath("accidents");
    }

    @Override
    protected String getRowText(TableRow row) {
        return row.getString("accident_date", "") + "   " + row.getString("place", "");
    }
}
