package com.mivilix.events;

/**
 * Holds one string that is read-only after construction; null is accepted.
 */
public class TextHolder {

    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
