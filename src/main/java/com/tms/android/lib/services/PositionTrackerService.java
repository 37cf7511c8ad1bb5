/*
 * Tracks the device location as a LocationListener. The constructor subscribes to every enabled
 * provider from PROVIDERS on the main looper, and onLocationChanged keeps the newest fix in
 * location. The send methods post XML through TmsHttpRequest and return {sent, queued}. A 5xx
 * reply or an unreachable server hands the update to AttemptResendService.queue.
 * sendDriverPositionUpdate needs RowUsers.getCurrentUser set, and stopUsingGPS ends the
 * subscriptions.
 */
package com.tms.android.lib.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowUsers;

import java.util.Date;

/**
 * Follows the device's location while it is used, and sends position updates to the server. A
 * send gives {sent, will be resent}: a send that fails for a reason that may pass is queued for
 * AttemptResendService.
 */
public class PositionTrackerService implements LocationListener {
    /**
     * GPS comes first, so its last known fix is the one kept when both providers have one.
     */
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Context context;
    private final LocationManager locationManager;
    private Location location;
    private boolean canGetLocation;

    public PositionTrackerService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // Stays false only when neither provider is enabled, which is when
                // showSettingsAlert applies.
                canGetLocation = true;
                // Asks for an update at most every 60 000 ms and 10 m; the main looper receives
                // the callbacks whatever thread built this object.
                locationManager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
                // Only the first non-null last known fix seeds location.
                if (location == null) location = locationManager.getLastKnownLocation(provider);
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public Location getLocation() {
        return location;
    }

    public void stopUsingGPS() {
        // Unregisters this listener from every provider it subscribed to.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    /**
     * Offers the location settings when no location provider is on.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system screen where location providers are switched on.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    public Boolean[] sendDriverPositionUpdate() {
        // With no fix yet nothing is sent or queued.
        if (location == null) return new Boolean[] { false, false };

        // Latitude 39.1 and longitude -86.5 give <position latitude="39.1" longitude="-86.5"
        // date_time="…" />.
        String xml = "<position latitude=\"" + location.getLatitude() + "\" longitude=\"" + location.getLongitude()
                + "\" date_time=\"" + DataFormatter.dateXmlConvert(new Date()) + "\" />";
        // A type master code of D7 posts to "/drivers/D7/positions".
        return send("/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/positions", xml);
    }

    public Boolean[] sendCarrierPositionUpdate(String xml) {
        return send("/callins", xml);
    }

    private Boolean[] send(String path, String xml) {
        try {
            // code() runs the request and waits for the response status.
            int code = TmsHttpRequest.post(context, path, xml).code();
            // Any status below 300 counts as sent.
            if (code < 300) return new Boolean[] { true, false };
            // The server refused the update for good.
            if (code < 500) return new Boolean[] { false, false };
        } catch (HttpRequest.HttpRequestException ex) {
            Log.d(Util.getTag(), "Unable to reach the server. " + ex.getMessage());
        }
        // Reached on a 5xx status or when the server can't be reached.
        AttemptResendService.queue(context, path, xml);
        return new Boolean[] { false, true };
    }
}
