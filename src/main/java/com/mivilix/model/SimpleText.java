/*
 * Wraps one string, set in the constructor and read through getText().
 */
package com.mivilix.model;

public class SimpleText {

    String text;

    public SimpleText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
