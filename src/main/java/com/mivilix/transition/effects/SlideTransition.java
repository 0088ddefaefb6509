package com.mivilix.transition.effects;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Brings the next photo in over the current one: from a side or corner to the centre, or
 * (ZOOM_OUT) growing from the centre.
 */
public class SlideTransition extends TimelineItem<GlCanvas> {

    public static final int LEFT_TO_RIGHT = 0, RIGHT_TO_LEFT = 1, DOWN_TO_UP = 2, UP_TO_DOWN = 3,
            LEFT_BOTTOM = 4, LEFT_TOP = 5, RIGHT_BOTTOM = 6, RIGHT_TOP = 7, ZOOM_OUT = 8;
    // Where the photo starts, in viewport widths and heights from the centre (y down).
    private static final float[][] START = {{-1, 0}, {1, 0}, {0, 1}, {0, -1}, {-1, 1}, {-1, -1}, {1, 1},
            {1, -1}, {0, 0}};

    private final int direction;

    public SlideTransition(int direction, int duration) {
        super(duration);
        this.direction = direction;
    }

    @Override
    public boolean isTransitionStarted() {
        return true;
    }

    @Override
    public boolean takesPhoto() {
        // Takes no photo: it brings in the photo the next item takes.
        return false;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        // ZOOM_OUT grows from nothing at progress 0 to the fitted size at 1; every other direction
        // stays full size.
        float scale = direction == ZOOM_OUT ? progress : 1f;
        // The offset shrinks from START to 0: LEFT_TO_RIGHT starts one viewport width left and
        // ends centred. Direction must be 0..8 to index START.
        canvas.drawBitmap(photo, photoRect(photo, false, scale, START[direction][0] * (1 - progress),
                START[direction][1] * (1 - progress)), 1f);
    }
}
