// Stand-in for OneSignal 4.x: com.onesignal.OneSignal, with the members the app calls. There is no
// push service here: it keeps the handlers, and receivePush lets a push arrive as the service
// would deliver it.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OneSignal {

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private static Context appContext;
    private static String appId;
    private static OSNotificationWillShowInForegroundHandler foregroundHandler;
    private static OSNotificationOpenedHandler openedHandler;
    private static boolean unsubscribeWhenDisabled;
    private static boolean pushDisabled;
    private static int lastNotificationId;
    // Notifications on display in the status bar, by their Android notification id.
    private static final List<OSNotification> displayed = new ArrayList<>();

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /**
     * The flag is stored but changes nothing here; in OneSignal it unsubscribes the device when
     * the user turns notifications off.
     */
    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenDisabled = set;
    }

    /**
     * Here this only makes receivePush return null; OneSignal stops delivery through its push
     * service.
     */
    public static void disablePush(boolean disable) {
        pushDisabled = disable;
    }

    /**
     * This only drops the entry from the displayed list; OneSignal also cancels the notification
     * in the status bar.
     */
    public static void removeNotification(int androidNotificationId) {
        synchronized (displayed) {
            for (int i = displayed.size() - 1; i >= 0; i--) {
                if (displayed.get(i).getAndroidNotificationId() == androidNotificationId) {
                    displayed.remove(i);
                }
            }
        }
    }

    /** The notifications shown in the status bar and not yet removed. */
    public static List<OSNotification> getDisplayedNotifications() {
        synchronized (displayed) {
            return new ArrayList<>(displayed);
        }
    }

    /**
     * Lets a push arrive as the push service would deliver it. With tapped false the app is in the
     * foreground: the foreground handler gets it and decides by complete(...) whether it is shown.
     * With tapped true the user tapped it: the opened handler gets it. Returns the notification,
     * or null when push is disabled or OneSignal was not initialized (nothing arrives then).
     */
    public static OSNotification receivePush(String title, String body, JSONObject additionalData, boolean tapped) {
        if (appContext == null || appId == null || pushDisabled) {
            return null;
        }
        OSNotification notification = new OSNotification(++lastNotificationId, title, body, additionalData);
        if (tapped) {
            if (openedHandler != null) {
                openedHandler.notificationOpened(new OSNotificationOpenedResult(notification,
                        new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
            }
        } else {
            OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(notification);
            if (foregroundHandler != null) {
                foregroundHandler.notificationWillShowInForeground(event);
            } else {
                event.complete(notification);
            }
        }
        return notification;
    }

    static void display(OSNotification notification) {
        synchronized (displayed) {
            displayed.add(notification);
        }
    }
}
