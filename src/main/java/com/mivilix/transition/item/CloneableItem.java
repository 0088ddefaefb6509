package com.mivilix.transition.item;

/**
 * An item that a renderer can copy for another renderer (an overlay carried into the export).
 */
public interface CloneableItem {
    /**
     * Returns a raw TimelineItem, so the canvas type of the copy is unchecked.
     */
    TimelineItem clone();
}
