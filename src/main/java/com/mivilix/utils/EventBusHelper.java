package com.mivilix.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers a subscriber on the default EventBus once, and unregisters it only when registered.
 */
public class EventBusHelper {

    public static void registerEventBus(Object subscriber) {
        // EventBus throws when a subscriber registers twice, so this check makes repeated calls
        // harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregisterEventBus(Object subscriber) {
        // When the subscriber is not registered, this does nothing.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
