/*
 * Builds every request to the server with the kevinsawicki HttpRequest library. The base URL is
 * the "server" value in the default shared preferences, and the path is appended to it. Each
 * request goes through authorize, which adds basic credentials from the two static fields and sets
 * the timeouts. Call setCredentials before sending, since all callers share those fields.
 * getWithCaching keeps each 200 body in the private "responseCache" preferences, so the same path
 * and params can be answered from it later.
 */
package com.tms.android.lib.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

/**
 * Requests to the server named by the "server" setting, with the signed-in user's credentials.
 */
public class TmsHttpRequest {
    private static String userId;
    private static String password;

    public static void setCredentials(String user, String pass) {
        userId = user;
        password = pass;
    }

    public static String getBaseUrl(Context context) {
        // With no "server" setting the default is empty, so the URL is the path alone.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("server", "");
    }

    public static HttpRequest authorize(HttpRequest request) {
        // Connect timeout is 15 s and read timeout is 60 s, both in milliseconds.
        return request.basic(userId, password).connectTimeout(15000).readTimeout(60000);
    }

    public static HttpRequest get(Context context, String path, Map<String, String> params) {
        String url = getBaseUrl(context) + path;
        // The true flag makes the library URL-encode params into the query string.
        return authorize(params == null ? HttpRequest.get(url) : HttpRequest.get(url, params, true));
    }

    public static HttpRequest put(Context context, String path, String xml) {
        return authorize(HttpRequest.put(getBaseUrl(context) + path)).contentType("application/xml").send(xml);
    }

    public static HttpRequest post(Context context, String path, String xml) {
        return authorize(HttpRequest.post(getBaseUrl(context) + path)).contentType("application/xml").send(xml);
    }

    public static HttpRequest delete(Context context, String path) {
        return authorize(HttpRequest.delete(getBaseUrl(context) + path));
    }

    public static HttpRequest postNewImage(Context context, String path, byte[] image) {
        return authorize(HttpRequest.post(getBaseUrl(context) + path)).contentType("image/tiff").send(image);
    }

    /**
     * The body of a GET. When the server can't be reached, the last good body of the same request
     * comes back instead, and the user is told through the handler; with none kept, null.
     */
    public static String getWithCaching(final Context context, Handler handler, String path, Map<String, String> params) {
        SharedPreferences cache = context.getSharedPreferences("responseCache", Context.MODE_PRIVATE);
        // The key for path "/m" with params {a=1} is "/m{a=1}".
        String key = path + (params == null ? "" : params.toString());
        try {
            HttpRequest request = get(context, path, params);
            // body() runs the request and throws HttpRequestException when the server can't be
            // reached.
            String body = request.body();
            // Only a 200 body is stored, so an error body is returned but never replaces a good
            // copy.
            if (request.ok()) cache.edit().putString(key, body).commit();
            return body;
        } catch (HttpRequest.HttpRequestException ex) {
            String body = cache.getString(key, null);
            if (body != null && handler != null) {
                // The toast is posted through the handler rather than shown on the calling thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "The server could not be reached. Showing the last data received.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return body;
        }
    }
}
