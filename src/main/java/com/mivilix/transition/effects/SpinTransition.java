package com.mivilix.transition.effects;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Spins its photo one full turn while it grows to fit the screen.
 */
public class SpinTransition extends TimelineItem<GlCanvas> {

    public SpinTransition(int duration) {
        super(duration);
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        canvas.save();
        // Ends at 360 degrees, which looks the same as upright.
        canvas.rotate(360f * progress, viewport.exactCenterX(), viewport.exactCenterY());
        // Scale follows progress, so the photo starts with no size and ends fitted.
        canvas.drawBitmap(photo, photoRect(photo, false, progress, 0, 0), 1f);
        canvas.restore();
    }
}
