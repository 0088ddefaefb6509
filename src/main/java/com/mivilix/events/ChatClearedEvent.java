/*
 * Fieldless object; its class is the only information it carries.
 */
package com.mivilix.events;

public class ChatClearedEvent {
    public ChatClearedEvent() {
    }
}
