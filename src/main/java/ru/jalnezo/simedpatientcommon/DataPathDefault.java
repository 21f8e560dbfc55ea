/*
 * Reads app settings: the server URL from string resources, and the clinic id stored in the
 * private "settings" preferences, which is 1 when none is stored.
 */
package ru.jalnezo.simedpatientcommon;

import android.content.Context;

public class DataPathDefault {
    public static final String SETTINGS = "settings";

    public static String getServerUrl(Context context) {
        return context.getString(R.string.server_url);
    }

    public static int clinicIdLoadFromXml(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getInt("clinicId", 1);
    }
}
