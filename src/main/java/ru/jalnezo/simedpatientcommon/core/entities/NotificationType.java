/*
 * Lists the kinds a NotificationApp can have; only one kind is declared.
 */
package ru.jalnezo.simedpatientcommon.core.entities;

public enum NotificationType {
    Notification
}
