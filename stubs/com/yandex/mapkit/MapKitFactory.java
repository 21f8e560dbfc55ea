/*
 * Stand-in for Yandex MapKit, a map renderer that no registry here serves: it keeps the key and
 * draws nothing.
 */
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static String apiKey;

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context context) {
    }
}
