package com.mivilix.events;

/**
 * Mutable single-string holder; the field is public and may be null.
 */
public class StringValue {

    public String value;

    public StringValue(String value) {
        this.value = value;
    }
}
