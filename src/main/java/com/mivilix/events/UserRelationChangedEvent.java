/*
 * Holds one public string, mutable after construction.
 */
package com.mivilix.events;

public class UserRelationChangedEvent {

    public String value;

    public UserRelationChangedEvent(String value) {
        this.value = value;
    }
}
