/*
 * Holds one public int, set in the constructor and writable afterwards.
 */
package com.mivilix.events;

public class VideoRemovedEvent {

    public int value;

    public VideoRemovedEvent(int value) {
        this.value = value;
    }
}
