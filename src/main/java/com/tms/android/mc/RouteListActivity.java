package com.tms.android.mc;

import com.tms.android.lib.activities.RowListActivity;
import com.tms.android.lib.models.TableRow;

/**
 * The route of the movement whose id the "moveId" extra holds, one leg a row.
 */
public class RouteListActivity extends RowListActivity {
    @Override
    protected String getPath() {
        return "/movements/" + getIntent().getStringExtra("moveId") + "/route";
    }

    @Override
    protected String getRowText(TableRow row) {
        return row.getString("sequence", "") + ". " + row.getString("from", "") + " to " + row.getString("to", "")
                + ": " + row.getString("distance", "") + " mi";
    }
}
