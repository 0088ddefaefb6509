/*
 * Draws its photo after applying a stack of transformations to the canvas, each one driven by the
 * same progress.
 */
package com.mivilix.transition.effects;

import com.mivilix.transition.effects.transform.Transformation;
import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Shows its photo through each transformation in turn.
 */
public class CompositeTransition extends TimelineItem<GlCanvas> {

    private final Transformation[] layers;

    public CompositeTransition(Transformation[] layers, int duration) {
        super(duration);
        this.layers = layers;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        // save and restore keep the layers' changes to the canvas from reaching anything drawn
        // afterwards.
        canvas.save();
        for (Transformation layer : layers) {
            // Layers apply in array order, each getting the viewport and the same progress from 0
            // to 1.
            layer.apply(canvas, viewport, progress);
        }
        canvas.drawBitmap(photo, photoRect(photo, true, 1f, 0, 0), 1f);
        canvas.restore();
    }
}
