/*
 * Carries one notification as public fields, set together by the constructor in field order.
 * PushNotificationHelper reads notificationId, title and content from it to post a system
 * notification.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

public class NotificationApp {
    public int medorgId;
    /**
     * PushNotificationHelper uses this as both the system notification id and the PendingIntent
     * request code. A later notification with the same value replaces the earlier one on screen.
     */
    public int notificationId;
    public String title;
    public String content;
    public String date;
    public String readDate;
    public boolean isRead;
    public boolean isDeleted;
    public NotificationType type;
    public String memorandumValue;
    public int clinicPatientId;
    public int objectType;
    public String objectId;
    public boolean isSent;
    public int serverId;
    public int priority;

    /**
     * Sixteen parameters in field order; the adjacent ints and booleans are easy to swap
     * unnoticed, so keep call sites in the same order.
     */
    public NotificationApp(int medorgId, int notificationId, String title, String content, String date, String readDate, boolean isRead, boolean isDeleted, NotificationType type, String memorandumValue, int clinicPatientId, int objectType, String objectId, boolean isSent, int serverId, int priority) {
        this.medorgId = medorgId;
        this.notificationId = notificationId;
        this.title = title;
        this.content = content;
        this.date = date;
        this.readDate = readDate;
        this.isRead = isRead;
        this.isDeleted = isDeleted;
        this.type = type;
        this.memorandumValue = memorandumValue;
        this.clinicPatientId = clinicPatientId;
        this.objectType = objectType;
        this.objectId = objectId;
        this.isSent = isSent;
        this.serverId = serverId;
        this.priority = priority;
    }
}
