package com.mivilix.transition.effects;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Turns its photo from one angle to another (degrees), zoomed in enough to keep the screen full.
 */
public class RotateTransition extends TimelineItem<GlCanvas> {

    private final float from, to;

    public RotateTransition(int duration, float from, float to) {
        super(duration);
        this.from = from;
        this.to = to;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        canvas.save();
        // Turns about the viewport centre; restore keeps the rotation from reaching later items.
        canvas.rotate(lerp(from, to, progress), viewport.exactCenterX(), viewport.exactCenterY());
        // Cropped to fill the viewport, then scaled by 1.2.
        canvas.drawBitmap(photo, photoRect(photo, true, 1.2f, 0, 0), 1f);
        canvas.restore();
    }
}
