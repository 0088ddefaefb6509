// Stand-in for OneSignal 4.x: com.onesignal.OSNotificationReceivedEvent. complete(notification)
// shows it in the status bar; complete(null) keeps it from being shown.
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;
    private boolean completed;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    /**
     * Unlike OneSignal, which shows the notification itself when complete is not called within 25
     * seconds, this stub has no timeout: an event left uncompleted is never shown.
     */
    public synchronized void complete(OSNotification notificationToShow) {
        if (completed) {
            return;
        }
        completed = true;
        if (notificationToShow != null) {
            OneSignal.display(notificationToShow);
        }
    }
}
