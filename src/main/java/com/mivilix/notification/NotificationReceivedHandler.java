package com.mivilix.notification;

import com.mivilix.MyApplication;
import com.mivilix.events.NotificationEvent;
import com.mivilix.events.MessagePushEvent;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Handles notifications that arrive while the app is in the foreground. It republishes them on the
 * EventBus and does not let the system display them.
 */
public class NotificationReceivedHandler implements OneSignal.OSNotificationWillShowInForegroundHandler {
    private MyApplication application;

    public NotificationReceivedHandler(MyApplication application) {
        this.application = application;
    }

    @Override
    public void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent) {
        OSNotification notification = notificationReceivedEvent.getNotification();
        JSONObject data = notification.getAdditionalData();

        // Additional data can be null; such a push is posted to no screen, as a tapped one opens
        // none (NotificationOpenedHandler), but it is still completed below.
        if (data != null) {
            EventBus.getDefault().post(new NotificationEvent(data.optString("en"), notification.getAndroidNotificationId()));
            // Message notifications also post their text so chat screens can update.
            if (data.optString("en").contains("message")) {
                EventBus.getDefault().post(new MessagePushEvent(notification.toJSONObject().toString()));
            }
        }
        // Completing with null keeps the notification from being shown
        notificationReceivedEvent.complete(null);
    }
}
