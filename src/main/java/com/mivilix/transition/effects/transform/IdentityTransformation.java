package com.mivilix.transition.effects.transform;

import android.graphics.Rect;

import com.mivilix.transition.gl.GlCanvas;

/**
 * Leaves the canvas as it is.
 */
public class IdentityTransformation implements Transformation {
    /**
     * Changes nothing, so the photo is drawn as it is.
     */
    @Override
    public void apply(GlCanvas canvas, Rect viewport, float progress) {
    }
}
