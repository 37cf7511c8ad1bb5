package com.tms.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tms.server.TmsServer;

/**
 * The host's part of a start (README): runs the TMS server stand-in on 127.0.0.1, opens the
 * launcher activity under Robolectric and prints the texts its views show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The port comes from the "port" system property, as in -Dport=9090, and is 8080 when that
        // property is not set.
        int port = Integer.getInteger("port", 8080);
        TmsServer server = new TmsServer(port).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", "http://127.0.0.1:" + port).commit();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            print(activity.getWindow().getDecorView());
        } finally {
            // Stops the server even when starting the activity throws.
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so a hint of User ID prints "[User ID]".
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            // Depth-first, children in order; views that are neither a TextView nor a ViewGroup
            // print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
