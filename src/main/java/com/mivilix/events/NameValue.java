package com.mivilix.events;

/**
 * Mutable single-string holder with the same shape as UserRelationChangedEvent.
 */
public class NameValue {

    public String value;

    public NameValue(String value) {
        this.value = value;
    }
}
