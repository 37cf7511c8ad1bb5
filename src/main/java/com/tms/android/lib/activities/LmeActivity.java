package com.tms.android.lib.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class LmeActivity extends FragmentActivity {
}
