/*
 * Formats a stop row's address and status for display.
 */
package com.tms.android.lib.models;

/**
 * A stop of a movement. Status "D" means the stop is cleared.
 */
public class RowStop extends TableRow {
    public String getAddr1() {
        return getString("address1", "");
    }

    public String getCityStateZip() {
        // For "Springfield", "IL" and "62701" this gives "Springfield, IL 62701".
        return getString("city_name", "") + ", " + getString("state", "") + " " + getString("zip_code", "");
    }

    public String getStatusDescr() {
        String status = getString("status", "");
        switch (status) {
            case "A": return "Available";
            case "R": return "Arrived";
            case "D": return "Departed";
            // Any other code is shown as it is.
            default: return status;
        }
    }
}
