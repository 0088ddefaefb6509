package com.mivilix.transition.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * GlCanvas drawing into a Bitmap with android.graphics, for the export, which renders frames off
 * the screen into image files. Frame buffers hold no pixels here, so drawTexture draws nothing:
 * a GL filter does not reach the exported frames.
 */
public class BitmapGlCanvas implements GlCanvas {

    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public BitmapGlCanvas(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void restore() {
        canvas.restore();
    }

    @Override
    public void rotate(float degrees, float cx, float cy) {
        canvas.rotate(degrees, cx, cy);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, RectF dst, float alpha) {
        if (bitmap != null) {
            // Maps alpha 0..1 to the paint's 0..255: 0.5 gives 128.
            paint.setAlpha(Math.round(alpha * 255));
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }

    @Override
    public void fillRect(RectF dst, int color) {
        // setColor also sets the paint alpha; drawBitmap sets alpha again before each bitmap, so
        // the shared paint carries no alpha over.
        paint.setColor(color);
        canvas.drawRect(dst, paint);
    }

    @Override
    public void drawTexture(FboTexture texture, int x, int y, int w, int h) {
    }

    /**
     * The size is that of the bitmap given to the constructor.
     */
    @Override
    public void setSize(int width, int height) {
    }

    /**
     * Holds no GL objects; the bitmap belongs to the caller.
     */
    @Override
    public void releaseResources() {
    }
}
