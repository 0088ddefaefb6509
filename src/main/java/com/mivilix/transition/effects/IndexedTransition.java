package com.mivilix.transition.effects;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * One of six moves over its photo, chosen by index: zoom in, zoom out, pan left, right, up, down.
 */
public class IndexedTransition extends TimelineItem<GlCanvas> {

    // scale from, scale to, x from, x to, y from, y to (viewport fractions)
    private static final float[][] MOVES = {{1f, 1.2f, 0, 0, 0, 0}, {1.2f, 1f, 0, 0, 0, 0},
            {1.2f, 1.2f, .08f, -.08f, 0, 0}, {1.2f, 1.2f, -.08f, .08f, 0, 0},
            {1.2f, 1.2f, 0, 0, .08f, -.08f}, {1.2f, 1.2f, 0, 0, -.08f, .08f}};

    private final float[] move;

    public IndexedTransition(int duration, int index) {
        super(duration);
        // Any non-negative index picks a move by modulo: 7 gives 1, zoom out. A negative index
        // gives a negative remainder.
        move = MOVES[index % MOVES.length];
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        // The crop at scale 1.2 overhangs the viewport by at least 0.1 of its size on each side,
        // so an offset of 0.08 shows no edge.
        canvas.drawBitmap(photo, photoRect(photo, true, lerp(move[0], move[1], progress),
                lerp(move[2], move[3], progress), lerp(move[4], move[5], progress)), 1f);
    }
}
