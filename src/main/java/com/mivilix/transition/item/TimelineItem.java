package com.mivilix.transition.item;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mivilix.transition.source.ItemList;

/**
 * One step of a timeline: shows its photo for its duration, drawn by progress from 0 to 1.
 */
public abstract class TimelineItem<T> {

    protected int duration;
    protected final Rect viewport = new Rect();
    protected ItemList source;
    /**
     * -1 means no photo is set; prepare then loads nothing.
     */
    protected int photoIndex = -1;
    protected Bitmap photo;
    protected boolean released;

    public TimelineItem(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /** True when this item plays over the previous one, which the renderer draws first. */
    public boolean isTransitionStarted() {
        return false;
    }

    /** True when this item shows a photo of its own; false when it only leads to the next one. */
    public boolean takesPhoto() {
        return true;
    }

    public int getPhotoIndex() {
        return photoIndex;
    }

    /**
     * Only records the list and index; a photo already loaded stays until release clears it.
     */
    public void setPhoto(ItemList source, int index) {
        this.source = source;
        this.photoIndex = index;
    }

    public void setViewport(int l, int t, int r, int b) {
        viewport.set(l, t, r, b);
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    /** Loads the photo; the GL canvas uploads it on first draw. */
    public void prepare() {
        // Loads only once; a later setPhoto has no effect until release.
        if (photo == null && source != null && photoIndex >= 0) {
            photo = source.getBitmap(photoIndex);
        }
        released = false;
    }

    public void draw(T target, float progress) {
        // Prepares on demand; with no photo set, onDraw still runs with a null photo, which both
        // canvases skip.
        if (photo == null) {
            prepare();
        }
        onDraw(target, progress);
    }

    protected abstract void onDraw(T target, float progress);

    public void release() {
        // Drops the reference only; the next prepare or draw loads it again.
        photo = null;
    }

    /**
     * Where a photo goes in the viewport: filling it (crop) or fitting inside it, scaled about the
     * centre, moved by dx, dy viewport widths and heights.
     */
    protected RectF photoRect(Bitmap bitmap, boolean crop, float scale, float dx, float dy) {
        float w = viewport.width(), h = viewport.height();
        // Crop takes the larger ratio to cover the viewport, fit the smaller to show it all.
        // Viewport 1080x1920 and photo 4000x3000: crop 0.64 gives 2560x1920, fit 0.27 gives
        // 1080x810.
        float s = bitmap == null ? 1f : (crop ? Math.max(w / bitmap.getWidth(), h / bitmap.getHeight())
                : Math.min(w / bitmap.getWidth(), h / bitmap.getHeight()));
        // With no bitmap the viewport's own size is used.
        float bw = (bitmap == null ? w : bitmap.getWidth() * s) * scale;
        float bh = (bitmap == null ? h : bitmap.getHeight() * s) * scale;
        // dx = 1 moves the centre one full viewport width to the right.
        float cx = viewport.exactCenterX() + dx * w, cy = viewport.exactCenterY() + dy * h;
        return new RectF(cx - bw / 2, cy - bh / 2, cx + bw / 2, cy + bh / 2);
    }

    protected static float lerp(float from, float to, float t) {
        // t outside 0..1 goes past from or to.
        return from + (to - from) * t;
    }
}
