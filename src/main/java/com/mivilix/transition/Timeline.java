package com.mivilix.transition;

import com.mivilix.transition.item.TimelineItem;
import com.mivilix.transition.source.ItemList;

import java.util.List;

/**
 * A movie: the photos and the items that show them one after another. Time is in milliseconds
 * from the start of the movie.
 */
public class Timeline<T> {

    protected final ItemList itemList;
    protected final List<TimelineItem<T>> items;
    /**
     * Timing is an inner class that reads items live, so list changes show at once.
     */
    private final Timing timing = new Timing();

    public Timeline(ItemList itemList, List<TimelineItem<T>> items) {
        this.itemList = itemList;
        this.items = items;
    }

    public List<TimelineItem<T>> getItems() {
        return items;
    }

    public ItemList getItemList() {
        return itemList;
    }

    public Timing getTiming() {
        return timing;
    }

    /** Length of the whole movie: the items play back to back. */
    public int getDuration() {
        // For example, items of 3000 and 2000 ms give 5000.
        int total = 0;
        for (TimelineItem<T> item : items) {
            total += item.getDuration();
        }
        return total;
    }

    /** Maps a time of the movie to the item playing then and how far it has got. */
    public class Timing {

        /** The item playing at ms; after the end, the last item. */
        public TimelineItem<T> getItemAt(int ms) {
            int index = indexAt(ms);
            // For an empty list indexAt gives -1, so this returns null.
            return index < 0 ? null : items.get(index);
        }

        /** The item before the one playing at ms, or null for the first. */
        public TimelineItem<T> getPreviousItem(int ms) {
            int index = indexAt(ms);
            // A negative ms falls in the first item and so also gives null.
            return index < 1 ? null : items.get(index - 1);
        }

        /** 0 when the item starts, 1 when it ends. */
        public float getProgress(TimelineItem<T> item, int ms) {
            int start = 0;
            for (TimelineItem<T> each : items) {
                // The item is found by identity, not equals; an item not in the list gives 0.
                if (each == item) {
                    // Math.max(1, ...) keeps a 0 ms item from dividing by zero. For example, an
                    // item starting at 3000 and lasting 2000 gives 0.5 at ms 4000.
                    float progress = (ms - start) / (float) Math.max(1, item.getDuration());
                    return Math.max(0f, Math.min(1f, progress));
                }
                start += each.getDuration();
            }
            return 0f;
        }

        private int indexAt(int ms) {
            int start = 0;
            for (int i = 0; i < items.size(); i++) {
                start += items.get(i).getDuration();
                // An item's end is exclusive. With items of 3000 and 2000 ms, ms 3000 already
                // belongs to the second item.
                if (ms < start) {
                    return i;
                }
            }
            // Past the end this gives the last index, or -1 for an empty list.
            return items.size() - 1;
        }
    }
}
