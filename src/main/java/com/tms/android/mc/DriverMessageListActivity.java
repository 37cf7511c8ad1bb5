package com.tms.android.mc;

import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.TableRow;

/**
 * The signed-in user's mobile communications: the time and text of each message.
 */
public class DriverMessageListActivity extends RowListActivity {
    @Override
    protected String getPath() {
        return userPath("messages");
    }

    @Override
    protected String getRowText(TableRow row) {
        return row.getDateTimeAsString("date_time") + "   " + row.getString("text", "");
    }
}
