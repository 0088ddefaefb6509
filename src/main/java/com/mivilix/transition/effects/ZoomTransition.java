package com.mivilix.transition.effects;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Grows its photo from the centre until it fills the screen.
 */
public class ZoomTransition extends TimelineItem<GlCanvas> {

    public ZoomTransition(int duration) {
        super(duration);
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        // Scale follows progress: no size at 0, filling the viewport at 1.
        canvas.drawBitmap(photo, photoRect(photo, true, progress, 0, 0), 1f);
    }
}
