package com.mivilix.events;

/**
 * Mutable single-boolean holder with a public field.
 */
public class FlagValue {
    public boolean value;

    public FlagValue(boolean value) {
        this.value = value;
    }
}
