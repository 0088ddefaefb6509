package com.mivilix.transition.effects.transform;

import android.graphics.Rect;

import com.mivilix.transition.gl.GlCanvas;

/**
 * A change applied to the canvas before a CompositeTransition draws its photo.
 */
public interface Transformation {
    /**
     * Changes made here stay until CompositeTransition restores the canvas after its photo.
     */
    void apply(GlCanvas canvas, Rect viewport, float progress);
}
