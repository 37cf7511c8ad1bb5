package com.tms.android.lib.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.tms.android.R;

/**
 * Shown instead of a driver's screen while the device is driving.
 */
public class DriverWarningActivity extends LmeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.driver_warning);
        setContentView(text);
    }
}
