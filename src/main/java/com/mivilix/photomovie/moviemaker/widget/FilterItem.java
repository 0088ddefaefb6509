package com.mivilix.photomovie.moviemaker.widget;

import com.mivilix.transition.filter.FrameFilter;

/**
 * A filter of the filter menu: its label and the filter (null for none).
 */
public class FilterItem {

    public final String name;
    public final FrameFilter filter;

    /**
     * A null filter stands for the menu's no-filter entry.
     */
    public FilterItem(String name, FrameFilter filter) {
        this.name = name;
        this.filter = filter;
    }
}
