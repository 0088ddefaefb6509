/*
 * Holds a name, a label and a selected flag; selected starts false until setSelected() changes it.
 */
package com.mivilix.model;

public class SelectableItem {
    String name;
    boolean selected;
    String label;

    public SelectableItem(String name, String label) {
        this.name = name;
        this.label = label;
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
