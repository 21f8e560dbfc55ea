/*
 * Shows a message as a long-duration Toast in the given context.
 */
package ru.jalnezo.simedpatientcommon;

import android.content.Context;
import android.widget.Toast;

public class ToastMaster {
    public static void Message(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
