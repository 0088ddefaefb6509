package com.mivilix.recorder.model;

/** One camera filter in the filter sheet: its name and icon. */
public class FilterItem {

    private final String name;
    /**
     * icon is a drawable resource id that the filter row passes to setImageResource.
     */
    private final int icon;

    public FilterItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
