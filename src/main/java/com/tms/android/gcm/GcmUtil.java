package com.tms.android.gcm;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The push registration id that this device keeps.
 */
public class GcmUtil {
    public static final String PROPERTY_REG_ID = "registration_id";

    public void clearRegistrationId(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
    }
}
