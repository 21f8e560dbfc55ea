/*
 * Posts one system notification for a NotificationApp. newInstance only stores the context and the
 * notification. build creates the channel, gets the activity class from the application, wraps it
 * in an immutable PendingIntent and posts the notification.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.jalnezo.simedpatientcommon.IApplicationViewProvider;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;

/** Shows a stored notification; tapping it opens the app's splash activity. */
public class PushNotificationHelper {
    private static final String CHANNEL_ID = "notifications";
    private final Context context;
    private final NotificationApp notification;

    private PushNotificationHelper(Context context, NotificationApp notification) {
        this.context = context;
        this.notification = notification;
    }

    public static PushNotificationHelper newInstance(Context context, NotificationApp notification) {
        return new PushNotificationHelper(context, notification);
    }

    public void build() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel with an id that already exists does not reset it, so build can run
        // for every notification. NotificationChannel needs Android 8.0 or later.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Уведомления", NotificationManager.IMPORTANCE_DEFAULT));
        // The application context must implement IApplicationViewProvider; otherwise this cast
        // throws ClassCastException.
        Class<?> activity = ((IApplicationViewProvider) context.getApplicationContext()).getSplashActivityClass();
        // The notification id also serves as the request code, so intents for different
        // notifications stay separate PendingIntents. FLAG_IMMUTABLE is required from Android 12
        // on.
        PendingIntent open = PendingIntent.getActivity(context, notification.notificationId, new Intent(context, activity), PendingIntent.FLAG_IMMUTABLE);
        // Posting under notificationId replaces any notification already shown with that id;
        // auto-cancel removes it when tapped.
        manager.notify(notification.notificationId, new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notification.title)
                .setContentText(notification.content)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
