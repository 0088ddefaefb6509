package com.mivilix.transition.effects;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Fades its photo in over the previous item (over black for the first one).
 */
public class FadeTransition extends TimelineItem<GlCanvas> {

    public FadeTransition() {
        super(1000);
    }

    /**
     * Plays over the previous item yet still takes a photo of its own, since takesPhoto stays
     * true.
     */
    @Override
    public boolean isTransitionStarted() {
        return true;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        // Progress is the alpha: 0 shows only what lies under, 1 the photo fully.
        canvas.drawBitmap(photo, photoRect(photo, true, 1f, 0, 0), progress);
    }
}
