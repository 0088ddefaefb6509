/*
 * Cross-fades from the photo before this item's index to its own, zooming each between its own
 * pair of scales. prepare fetches the earlier photo once through the shared ItemList, release
 * drops it, and onDraw paints it opaque before laying the item's photo over it.
 */
package com.mivilix.transition.effects;

import android.graphics.Bitmap;

import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.TimelineItem;

/**
 * Cross-fade from the previous photo to the next, each zooming on between its two scales.
 */
public class GradientTransition extends TimelineItem<GlCanvas> {

    private final float previousFrom, previousTo, nextFrom, nextTo;
    private Bitmap previous;

    public GradientTransition(int duration, float previousFrom, float previousTo, float nextFrom, float nextTo) {
        super(duration);
        this.previousFrom = previousFrom;
        this.previousTo = previousTo;
        this.nextFrom = nextFrom;
        this.nextTo = nextTo;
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
        super.prepare();
        // The index wraps around: with 5 photos and photoIndex 0, (0 + 5 - 1) % 5 = 4, the last
        // photo. Adding size keeps the left operand from going negative.
        if (previous == null && source != null && photoIndex >= 0) {
            previous = source.getBitmap((photoIndex + source.size() - 1) % source.size());
        }
    }

    @Override
    public void release() {
        super.release();
        previous = null;
    }

    @Override
    protected void onDraw(GlCanvas canvas, float progress) {
        canvas.drawBitmap(previous, photoRect(previous, true, lerp(previousFrom, previousTo, progress), 0, 0), 1f);
        // This photo is drawn second, with alpha equal to progress, so at 0.5 the two photos show
        // half and half.
        canvas.drawBitmap(photo, photoRect(photo, true, lerp(nextFrom, nextTo, progress), 0, 0), progress);
    }
}
