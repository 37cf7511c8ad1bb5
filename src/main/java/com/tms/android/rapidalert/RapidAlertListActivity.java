package com.tms.android.rapidalert;

import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.TableRow;

/**
 * The signed-in user's rapid alerts: the time and text of each.
 */
public class RapidAlertListActivity extends RowListActivity {
    @Override
    protected String getPath() {
        return userPath("alerts");
    }

    @Override
    protected String getRowText(TableRow row) {
        return row.getDateTimeAsString("date_time") + "   " + row.getString("text", "");
    }
}
