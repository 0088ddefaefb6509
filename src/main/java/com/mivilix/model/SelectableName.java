/*
 * Name with a selection flag; the name is fixed after construction, while selected starts false
 * and is changed through setSelected().
 */
package com.mivilix.model;

public class SelectableName {

    private String name;
    private boolean selected;

    public SelectableName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
