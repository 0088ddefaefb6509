package com.mivilix.events;

/**
 * Mutable single-int holder; it defaults to whatever value was passed in.
 */
public class CountValue {

    public int value;

    public CountValue(int value) {
        this.value = value;
    }
}
