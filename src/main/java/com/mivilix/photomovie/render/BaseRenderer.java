package com.mivilix.photomovie.render;

import android.graphics.Rect;

import com.mivilix.transition.Timeline;
import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

import java.util.List;

/**
 * This is the abstract class for all other renderers
 */
public abstract class BaseRenderer<T> {
    /**
     * Written by the caller of setFrameIndex and read on the render thread.
     */
    protected volatile int frameIndex;
    protected Rect bounds = new Rect();
    protected TimelineItem<T> currentItem;
    protected boolean enabled = true;
    protected Timeline<T> timeline;
    protected T renderTarget;
    protected CompletionListener owner;

    // Overlay stuff
    protected TimelineItem<T> overlayItem;

    public BaseRenderer() {
    }

    public void draw(int frameIndex) {
        // With no timeline, or when disabled, nothing is drawn, not even the overlay.
        if (timeline != null && enabled) {
            Timeline.Timing timing = timeline.getTiming();
            // What is the current transition?
            TimelineItem item = timing.getItemAt(frameIndex);
            if (item != null) {
                float t = timing.getProgress(item, frameIndex);

                boolean transitionStarted = item.isTransitionStarted();
                // Render the image of the last effect
                if (transitionStarted) {
                    TimelineItem lastItem = timing.getPreviousItem(frameIndex);
                    // Skipped when the timing returns the same item, so it is not drawn twice.
                    if (lastItem != null && lastItem != item) {
                        lastItem.draw(renderTarget, 0);
                    }
                }
                item.draw(renderTarget, t);
                // Kept so that initGl can prepare this item again after the surface is recreated.
                currentItem = item;
            }

            // Render the overlay tile now
            if (overlayItem != null) {
                // The overlay is drawn last, on top of the timeline, and only on a GlCanvas
                // target.
                if (renderTarget instanceof GlCanvas) {
                    overlayItem.draw(renderTarget, 0);
                }
            }
        }
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Sends a timeline to the current renderer
     *
     * @param newTimeline new timeline to render
     */
    public void setTimeline(Timeline newTimeline) {
        timeline = newTimeline;

        // If the view is already layout, apply size to the new timeline right now
        if (bounds.width() > 0 && bounds.height() > 0) {
            layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public void releaseOverlay() {
        if (overlayItem != null) {
            overlayItem.release();
        }
    }

    public void layout(int l, int t, int r, int b) {
        if (timeline != null) {
            // timeline.getItems() must not return null here.
            for (TimelineItem<T> item : timeline.getItems()) {
                item.setViewport(l, t, r, b);
            }
        }
        if (overlayItem != null)
            overlayItem.setViewport(l, t, r, b);
        // Bounds are stored after the items, and setTimeline reads them to lay out a later
        // timeline.
        bounds.set(l, t, r, b);
    }

    public void setOwner(CompletionListener owner) {
        this.owner = owner;
    }

    public BaseRenderer<T> setTarget(T renderTarget) {
        this.renderTarget = renderTarget;
        return this;
    }

    /**
     * Simple listener interface notified when the renderer has been released
     */
    public interface CompletionListener {
        // renderer released
        public void execute();
    }

    abstract public void setFrameIndex(int frameIndex);

    abstract public void requestRedraw();

    abstract public void setItems(List<TimelineItem<T>> items);

}
