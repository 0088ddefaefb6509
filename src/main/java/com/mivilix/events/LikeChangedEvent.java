/*
 * Stateless object whose type alone carries its meaning.
 */
package com.mivilix.events;

public class LikeChangedEvent {
    public LikeChangedEvent() {
    }
}
