package com.tms.android.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.tms.android.BuildConfig;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;

public class Util {
    /**
     * True for the generic build, which shows the text logo instead of the customer's image.
     */
    public static final boolean GENERIC = BuildConfig.FLAVOR.startsWith("generic");

    private static final String TAG = "TmsDriver";
    private static final String DEVICE_ENTRY = "deviceEntry";

    public static String getTag() {
        return TAG;
    }

    public static String getTag(Context context) {
        return TAG;
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isIntentAvailable(Context context, String action) {
        return !context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Signed in while this device's entry is stored.
     */
    public static boolean isSignedIn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(DEVICE_ENTRY);
    }

    /**
     * Enters this device for the current user on the server, then keeps the entry. Runs off the
     * main thread.
     */
    public static boolean storeDeviceEntry(Context context) {
        String entry = "<device user_id=\"" + XmlHelper.protectSpecialCharacters(RowUsers.getCurrentUser().getString("id")) + "\" />";
        if (TmsHttpRequest.put(context, "/devices/" + getDeviceId(context), entry).code() >= 300) return false;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DEVICE_ENTRY, entry).commit();
        return true;
    }

    /**
     * Removes this device's entry from the server and then locally, in the background.
     */
    public void clearDeviceEntry(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    TmsHttpRequest.delete(context, "/devices/" + getDeviceId(context)).code();
                } catch (Exception ex) {
                    Log.e(TAG, "Unable to remove the device entry from the server. " + ex.getMessage());
                } finally {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().remove(DEVICE_ENTRY).commit();
                }
            }
        }.start();
    }
}
