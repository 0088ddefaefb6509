/*
 * Wraps one string fixed at construction and readable only through getText().
 */
package com.mivilix.events;

public class MessagePushEvent {

    private String text;

    public MessagePushEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
