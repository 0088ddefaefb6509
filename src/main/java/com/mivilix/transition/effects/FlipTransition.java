package com.mivilix.transition.effects;

import android.graphics.RectF;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * A panel of its photo sweeping over the screen. Coordinates are normalised: -1..1 across the
 * screen, y up, beyond 1 off the screen. The panel is the rectangle between the points (x1, y1)
 * and (x2, y2); with five values, an edge that sweeps by the last value across itself (along x
 * for an upright edge, along y otherwise); with six, moved by (dx, dy) as it plays (a panel with
 * no size and no move grows from its centre). reverse() plays it backwards.
 */
public class FlipTransition extends TimelineItem<GlCanvas> {

    private final float x1, y1, x2, y2, dx, dy;
    private final boolean sweep;
    private boolean reversed;

    public FlipTransition(float x1, float y1, float x2, float y2, float distance) {
        super(1000);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        // An upright edge (x1 == x2) sweeps along x, any other edge along y.
        this.dx = x1 == x2 ? distance : 0;
        this.dy = x1 == x2 ? 0 : distance;
        sweep = true;
    }

    public FlipTransition(float x1, float y1, float x2, float y2, float dx, float dy) {
        super(1000);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.dx = dx;
        this.dy = dy;
        sweep = false;
    }

    public FlipTransition reverse() {
        reversed = !reversed;
        return this;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        // Reversed runs t from 1 down to 0.
        float t = reversed ? 1 - progress : progress;
        // Sorted so the points may be given in any order.
        float left = Math.min(x1, x2), right = Math.max(x1, x2), bottom = Math.min(y1, y2), top = Math.max(y1, y2);
        if (sweep) {
            // The far side stays put while the edge stretches by the distance times t: an edge at
            // x = 1 with distance -2 covers -1..1 at t = 1.
            left = Math.min(left, left + dx * t);
            right = Math.max(right, right + dx * t);
            bottom = Math.min(bottom, bottom + dy * t);
            top = Math.max(top, top + dy * t);
        } else if (dx == 0 && dy == 0) {
            float cx = (left + right) / 2, cy = (bottom + top) / 2;
            left = cx + (left - cx) * t;
            right = cx + (right - cx) * t;
            bottom = cy + (bottom - cy) * t;
            top = cy + (top - cy) * t;
        } else {
            left += dx * t;
            right += dx * t;
            bottom += dy * t;
            top += dy * t;
            // A line moved along itself stays a line: it opens across as it moves.
            if (left == right) right = left + Math.abs(dy * t) * 2;
            if (bottom == top) top = bottom + Math.abs(dx * t) * 2;
        }
        // Normalised to pixels: x -1 is viewport.left and 1 its right; y is flipped since pixels
        // run down. Width 1080 puts x = 0 at left + 540.
        float w = viewport.width() / 2f, h = viewport.height() / 2f;
        RectF panel = new RectF(viewport.left + (left + 1) * w, viewport.top + (1 - top) * h,
                viewport.left + (right + 1) * w, viewport.top + (1 - bottom) * h);
        canvas.drawBitmap(photo, panel, 1f);
    }
}
