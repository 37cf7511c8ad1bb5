/*
 * Keeps updates that could not be sent as a JSON array of {path, xml} objects. The array is stored
 * as a string in the private "resendQueue" preferences under the same key. queue() appends to it,
 * and onHandleIntent posts each entry in order and saves only those still to retry. Both lock
 * AttemptResendService.class.
 */
package com.tms.android.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the queued position updates again, in order. Each that lands, or that the server refuses
 * for good, leaves the queue; the rest stay for the next start.
 */
public class AttemptResendService extends IntentService {
    private static final String QUEUE = "resendQueue";

    public AttemptResendService() {
        super("AttemptResendService");
    }

    public static synchronized void queue(Context context, String path, String xml) {
        try {
            save(context, load(context).put(new JSONObject().put("path", path).put("xml", xml)));
        } catch (JSONException ex) {
            Log.e(Util.getTag(), "Unable to queue the update. " + ex.getMessage());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Holding the same lock as queue() stops an update added between load and save from being
        // lost when save overwrites the array.
        synchronized (AttemptResendService.class) {
            JSONArray queue = load(this);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < queue.length(); i++) {
                JSONObject update = queue.optJSONObject(i);
                try {
                    // Codes below 500 leave the queue, so 201 and 404 are dropped while 503 is
                    // kept.
                    if (TmsHttpRequest.post(this, update.getString("path"), update.getString("xml")).code() < 500) continue;
                } catch (Exception ex) {
                    Log.d(Util.getTag(), "Unable to resend the update. " + ex.getMessage());
                }
                kept.put(update);
            }
            save(this, kept);
        }
    }

    private static JSONArray load(Context context) {
        try {
            return new JSONArray(context.getSharedPreferences(QUEUE, MODE_PRIVATE).getString(QUEUE, "[]"));
        } catch (JSONException ex) {
            // Stored text that isn't a JSON array reads as an empty queue.
            return new JSONArray();
        }
    }

    private static void save(Context context, JSONArray queue) {
        context.getSharedPreferences(QUEUE, MODE_PRIVATE).edit().putString(QUEUE, queue.toString()).commit();
    }
}
