package com.tms.android.lib.models;

import java.util.List;

/**
 * The signed-in user's permissions: rows of a screen and, for action and imaging rights, an action.
 */
public class PermissionMeta {
    private final List<TableRow> permissions;

    public PermissionMeta(List<TableRow> permissions) {
        this.permissions = permissions;
    }

    public boolean isAllowed(String screen, String action) {
        for (TableRow row : permissions) {
            if (screen.equals(row.getString("screen")) && action.equals(row.getString("action"))) return true;
        }
        return false;
    }

    public boolean isScreenAllowed(String screen) {
        for (TableRow row : permissions) {
            if (screen.equals(row.getString("screen"))) return true;
        }
        return false;
    }

    /**
     * Whether images may be made for records of the given table.
     */
    public boolean hasImagingPerms(String table) {
        return isAllowed("imaging", table);
    }
}
