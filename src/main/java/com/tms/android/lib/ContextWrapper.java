package com.tms.android.lib;

import android.app.Application;
import android.content.Context;

import com.tms.android.lib.models.PermissionMeta;

/**
 * The application. Holds what the whole app shares: its context from the start, and the signed-in
 * user's permissions (null allows everything) and the server's version from sign-in.
 */
public class ContextWrapper extends Application {
    public static Context CONTEXT;
    public static PermissionMeta META;
    public static int SERVICE_VERSION;
    public static int SERVICE_REVISION;

    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = getApplicationContext();
    }
}
