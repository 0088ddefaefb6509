package com.mivilix.transition.effects;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Slow zoom over its photo, filling the screen, from one scale to another.
 */
public class ScaleTransition extends TimelineItem<GlCanvas> {

    private final float from, to;

    public ScaleTransition(int duration, float from, float to) {
        super(duration);
        this.from = from;
        this.to = to;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        // Crop fills the viewport, so scales of at least 1 show no edge; below 1 the background
        // shows.
        canvas.drawBitmap(photo, photoRect(photo, true, lerp(from, to, progress), 0, 0), 1f);
    }
}
