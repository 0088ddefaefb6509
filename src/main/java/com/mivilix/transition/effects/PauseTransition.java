/*
 * Lets time pass with nothing new drawn, so the renderer's earlier item stays on screen for the
 * duration.
 */
package com.mivilix.transition.effects;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Holds the previous item on the screen; draws nothing of its own.
 */
public class PauseTransition extends TimelineItem<GlCanvas> {

    public PauseTransition(int duration) {
        super(duration);
    }

    @Override
    public boolean isTransitionStarted() {
        return true;
    }

    @Override
    public boolean takesPhoto() {
        return false;
    }

    @Override
    public void prepare() {
        // super.prepare is not called, so no photo is ever loaded; only the released flag is
        // cleared.
        released = false;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
    }
}
