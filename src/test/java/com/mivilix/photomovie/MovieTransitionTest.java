/*
 * Checks how TransitionFactory turns a list of photo paths into a Timeline of transition items.
 * The factory also takes a transition type and a number as its third argument. The first test
 * checks the item types, their photo indices and the total duration for a left-to-right slide. It
 * then uses the Timeline's Timing to look up the item, its progress and the previous item at given
 * milliseconds. The second test checks the item count, duration and photo order for the THAW type.
 */
package com.mivilix.photomovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.mivilix.AppTestBase;
import com.mivilix.transition.Timeline;
import com.mivilix.transition.TransitionFactory;
import com.mivilix.transition.effects.ColorFillTransition;
import com.mivilix.transition.effects.SlideTransition;
import com.mivilix.transition.item.TimelineItem;
import com.mivilix.transition.source.ItemList;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MovieTransitionTest extends AppTestBase {

    @Test
    public void slideSequenceGivesEachPhotoItsTime() {
        ItemList photos = new ItemList(Arrays.asList("a.png", "b.png", "c.png"));
        Timeline<?> movie = TransitionFactory.create(photos, TransitionFactory.TransitionType.HORIZONTAL_TRANS_LR, 3);
        List<? extends TimelineItem<?>> items = movie.getItems();

        // fill, slide, fill, slide, fill: the trailing slide is dropped
        assertEquals(5, items.size());
        // Even positions must hold ColorFillTransition and odd positions SlideTransition.
        for (int i = 0; i < 5; i++) {
            assertEquals(i % 2 == 0 ? ColorFillTransition.class : SlideTransition.class, items.get(i).getClass());
        }
        // each slide brings in the photo the next fill shows
        int[] photo = {0, 1, 1, 2, 2};
        for (int i = 0; i < 5; i++) {
            assertEquals(photo[i], items.get(i).getPhotoIndex());
        }
        // Three 300 ms fills plus two 700 ms slides give 2300 ms.
        assertEquals(3 * 300 + 2 * 700, movie.getDuration());

        Timeline.Timing timing = movie.getTiming();
        // The first fill covers 0 to 299 ms.
        assertSame(items.get(0), timing.getItemAt(299));
        // At 300 ms the first slide begins.
        assertSame(items.get(1), timing.getItemAt(300));
        // The slide runs from 300 to 999 ms, so 650 ms is 350 of its 700 ms, which gives progress
        // 0.5.
        assertEquals(0.5f, timing.getProgress(timing.getItemAt(650), 650), 0.001f);
        assertSame(items.get(0), timing.getPreviousItem(650));
        // At 0 ms no item comes before the current one.
        assertNull(timing.getPreviousItem(0));
        // after the end the last photo stays
        assertSame(items.get(4), timing.getItemAt(10000));
        // Past the end, progress is clamped to 1.
        assertEquals(1f, timing.getProgress(items.get(4), 10000), 0f);
    }

    @Test
    public void thawCountsOnlyFromAndPhotosStartOver() {
        ItemList photos = new ItemList(Arrays.asList("a.png", "b.png"));
        Timeline<?> movie = TransitionFactory.create(photos, TransitionFactory.TransitionType.THAW, 4);
        // 3 indexed moves, a rotation, a pause; the two photos take turns
        assertEquals(5, movie.getItems().size());
        // 4 × 2000 + 300 = 8300 ms.
        assertEquals(4 * 2000 + 300, movie.getDuration());
        // With two photos, item 3 shows photo 1 and item 2 shows photo 0.
        assertEquals(1, movie.getItems().get(3).getPhotoIndex());
        assertEquals(0, movie.getItems().get(2).getPhotoIndex());
    }
}
