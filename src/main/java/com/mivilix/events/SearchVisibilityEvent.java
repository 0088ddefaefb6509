/*
 * Holds one public boolean that callers may read or overwrite.
 */
package com.mivilix.events;

public class SearchVisibilityEvent {
    public boolean value;

    public SearchVisibilityEvent(boolean value) {
        this.value = value;
    }
}
