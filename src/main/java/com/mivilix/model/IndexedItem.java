/*
 * Immutable title, count and position; there are no setters, so only the constructors set them.
 */
package com.mivilix.model;

public class IndexedItem {

    private int count;
    private String title;
    private int position;

    /**
     * Leaves position at 0; for example, new IndexedItem("A", 5) reports a getPosition() of 0.
     */
    public IndexedItem(String title, int count) {
        this.count = count;
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public IndexedItem(String title, int count, int position) {
        this.count = count;
        this.title = title;
        this.position = position;
    }
}
