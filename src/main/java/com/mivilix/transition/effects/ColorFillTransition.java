/*
 * Draws the same still frame at every progress value: the whole viewport filled with one colour,
 * then the photo over it.
 */
package com.mivilix.transition.effects;

import android.graphics.RectF;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Shows its photo whole, centred on a plain background.
 */
public class ColorFillTransition extends TimelineItem<GlCanvas> {

    /**
     * ARGB, opaque black unless withBackgroundColor, which returns this for chaining, sets another
     * colour.
     */
    private int backgroundColor = 0xff000000;

    public ColorFillTransition(int duration) {
        super(duration);
    }

    public ColorFillTransition withBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        // The fill comes first, so any part of the viewport the photo leaves bare shows the
        // colour.
        canvas.fillRect(new RectF(viewport), backgroundColor);
        canvas.drawBitmap(photo, photoRect(photo, false, 1f, 0, 0), 1f);
    }
}
