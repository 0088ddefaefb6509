/*
 * Mutable holder of a text string and a boolean, both public and reassignable.
 */
package com.mivilix.events;

public class DraftPostedEvent {

    public String text;
    public boolean flag;

    public DraftPostedEvent(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
