// Stand-in for the crash-reporting library: keeps the values that crash reports would carry.
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {
    static final Map<String, String> VALUES = new ConcurrentHashMap<String, String>();

    public static void setString(String key, String value) {
        VALUES.put(key, String.valueOf(value));
    }
}
