package com.tms.android.lib.models;

/**
 * A user of the server. The signed-in one is kept as the current user.
 */
public class RowUsers extends TableRow {
    private static RowUsers currentUser;

    public static RowUsers getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(RowUsers user) {
        currentUser = user;
    }

    /**
     * "D" for a driver, "R" for a carrier.
     */
    public String getWebUserType() {
        return getString("web_user_type");
    }

    public String getTypeMasterCode() {
        return getString("type_master_code");
    }
}
