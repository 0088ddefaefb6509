package com.mivilix.transition.gl;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * The 2D drawing the timeline items and renderers do: photos and colours into rectangles, under a
 * rotation that save/restore keep.
 */
public interface GlCanvas {
    void save();

    void restore();

    void rotate(float degrees, float cx, float cy);

    void drawBitmap(Bitmap bitmap, RectF dst, float alpha);

    void fillRect(RectF dst, int color);

    /**
     * Draws a framebuffer's texture into the pixel rectangle x, y, w, h.
     */
    void drawTexture(FboTexture texture, int x, int y, int w, int h);

    /**
     * Sets the pixel size that drawing coordinates map to.
     */
    void setSize(int width, int height);

    void releaseResources();
}
