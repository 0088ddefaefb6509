package com.mivilix.events;

/**
 * Posted for every push that arrives while the app is in the foreground: the push's "en" text and
 * its Android notification id.
 */
public class NotificationEvent {

    private String text;
    private int notificationId;

    /**
     * MainActivity searches text for words without a null check, so it must not be null for that
     * subscriber.
     */
    public NotificationEvent(String text, int notificationId) {
        this.text = text;
        this.notificationId = notificationId;
    }

    public String getText() {
        return text;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
