/*
 * Draws photos, plain colours and frame-buffer textures through one GlProgram, each quad placed by
 * projection × model. setSize builds the pixel projection, and rotate with save/restore edits and
 * stacks the model matrix. drawBitmap keeps one GL texture per Bitmap until releaseResources
 * deletes them all.
 */
package com.mivilix.transition.gl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * GlCanvas on OpenGL ES 2.0, in pixels with y down. Photos are uploaded as textures on first use
 * and deleted by releaseResources. Runs on the GL thread.
 */
public class DefaultGlCanvas implements GlCanvas {

    private final GlProgram program = new GlProgram();
    /**
     * projection comes from setSize and model gathers rotations. matrix is scratch space that
     * current refills on every draw.
     */
    private final float[] projection = new float[16], model = new float[16], matrix = new float[16];
    private final ArrayDeque<float[]> saved = new ArrayDeque<>();
    private final Map<Bitmap, Integer> textures = new HashMap<>();

    public DefaultGlCanvas() {
        Matrix.setIdentityM(model, 0);
        Matrix.setIdentityM(projection, 0);
    }

    @Override
    public void setSize(int width, int height) {
        // Bottom is height and top is 0, so y = 0 lands at the top of clip space and y grows
        // downward, matching viewport Rects.
        Matrix.orthoM(projection, 0, 0, width, height, 0, -1, 1);
    }

    @Override
    public void save() {
        // A clone is pushed so that later rotations, which change model in place, leave the saved
        // copy alone.
        saved.push(model.clone());
    }

    @Override
    public void restore() {
        // A restore with nothing saved leaves model as it is.
        if (!saved.isEmpty()) {
            System.arraycopy(saved.pop(), 0, model, 0, 16);
        }
    }

    @Override
    public void rotate(float degrees, float cx, float cy) {
        // Moving the centre to the origin, turning about z, then moving back rotates about cx, cy.
        // With post-multiplication, each vertex goes through these steps in reverse order.
        Matrix.translateM(model, 0, cx, cy, 0);
        Matrix.rotateM(model, 0, degrees, 0, 0, 1);
        Matrix.translateM(model, 0, -cx, -cy, 0);
    }

    private float[] current() {
        // projection × model applies model first, so rotations act in pixels before the
        // pixel-to-clip mapping.
        Matrix.multiplyMM(matrix, 0, projection, 0, model, 0);
        return matrix;
    }

    @Override
    public void drawBitmap(Bitmap bitmap, RectF dst, float alpha) {
        if (bitmap == null) {
            return;
        }
        // Keyed by the Bitmap object: a photo is uploaded the first time it is drawn and reused
        // after that.
        Integer texture = textures.get(bitmap);
        if (texture == null) {
            int[] id = new int[1];
            GLES20.glGenTextures(1, id, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            texture = id[0];
            textures.put(bitmap, texture);
        }
        program.draw(current(), dst.left, dst.top, dst.right, dst.bottom, 0, 0, 1, 1, texture,
                new float[4], alpha, GlProgram.IDENTITY);
    }

    @Override
    public void fillRect(RectF dst, int color) {
        float[] rgba = {Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
                Color.alpha(color) / 255f};
        program.draw(current(), dst.left, dst.top, dst.right, dst.bottom, 0, 0, 1, 1, 0, rgba, 1f,
                GlProgram.IDENTITY);
    }

    @Override
    public void drawTexture(FboTexture texture, int x, int y, int w, int h) {
        // A framebuffer texture has its first row at the bottom.
        program.draw(current(), x, y, x + w, y + h, 0, 1, 1, 0, texture.getTextureId(), new float[4], 1f,
                GlProgram.IDENTITY);
    }

    @Override
    public void releaseResources() {
        for (int texture : textures.values()) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        textures.clear();
    }
}
