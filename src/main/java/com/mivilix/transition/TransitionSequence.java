package com.mivilix.transition;

import com.mivilix.transition.item.TimelineItem;
import com.mivilix.transition.source.ItemList;

import java.util.List;

/**
 * The timeline TransitionFactory builds: hands the photos to its items in order. An item that
 * shows a photo of its own takes the next one; a transition shows the photo the next item will
 * take. Photos start over when there are more items than photos.
 */
public class TransitionSequence<T> extends Timeline<T> {

    public TransitionSequence(ItemList itemList, List<TimelineItem<T>> items) {
        super(itemList, items);
        int next = 0;
        for (TimelineItem<T> item : items) {
            // With no photos every item is left without one; stopping here also keeps the modulo
            // below from dividing by zero.
            if (itemList.size() == 0) {
                break;
            }
            // Only a photo-taking item moves next on, so with 3 photos the fourth such item gets
            // photo 0.
            if (item.takesPhoto()) {
                item.setPhoto(itemList, next % itemList.size());
                next++;
            } else if (item.isTransitionStarted()) {
                // Shows the photo the next photo-taking item will get, without moving next on.
                item.setPhoto(itemList, next % itemList.size());
            }
        }
    }
}
