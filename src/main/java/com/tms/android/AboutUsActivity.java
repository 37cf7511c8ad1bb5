/*
 * Shows the app's name and, on a second line, "Version" with the build's version name and, in
 * brackets, its version code, as one plain text view.
 */
package com.tms.android;

import android.os.Bundle;
import android.widget.TextView;

import com.tms.android.lib.activities.LmeActivity;

/**
 * The app's name and version.
 */
public class AboutUsActivity extends LmeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.app_name) + "\nVersion " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        setContentView(text);
    }
}
