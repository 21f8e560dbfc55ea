/*
 * Stand-in for Yandex MapKit, a map renderer that no registry here serves: it keeps the key and
 * whether it was initialised, and draws nothing.
 */
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static String apiKey;
    private static boolean initialized;

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context context) {
        initialized = apiKey != null;
    }
}
