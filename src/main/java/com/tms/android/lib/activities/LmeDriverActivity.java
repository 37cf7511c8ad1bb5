package com.tms.android.lib.activities;

import android.support.v4.view.PagerAdapter;

import com.squareup.otto.Bus;
import com.tms.android.lib.models.RowUsers;

/**
 * Base of the screens a driver uses on the road. They share the app's one event bus.
 */
public class LmeDriverActivity extends LmeActivity {
    private static final Bus BUS = new Bus();

    public Bus getBusInstance() {
        return BUS;
    }

    /**
     * Driving activity is checked for drivers only.
     */
    public boolean shouldCheckActivty() {
        RowUsers user = RowUsers.getCurrentUser();
        return user != null && "D".equals(user.getWebUserType());
    }

    /**
     * The screen's pager adapter, null for screens without pages.
     */
    public PagerAdapter getPagerAdapter() {
        return null;
    }
}
