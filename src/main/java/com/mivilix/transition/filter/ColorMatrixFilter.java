/*
 * Recolours a whole frame on the GPU by drawing the input frame buffer's texture across the output
 * frame buffer through GlProgram's colour matrix. toFfmpegFilter gives the same matrix as an
 * ffmpeg colorchannelmixer string.
 */
package com.mivilix.transition.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.mivilix.transition.Timeline;
import com.mivilix.transition.gl.FboTexture;
import com.mivilix.transition.gl.GlProgram;

/**
 * Filter multiplying each pixel's colour by a 4x4 matrix (column-major, as GL takes it).
 */
public class ColorMatrixFilter implements FrameFilter {

    /**
     * The matrix is column-major, so each column is one input channel's share of red, green and
     * blue. Here every output channel becomes .299r + .587g + .114b.
     */
    public static final float[] GRAY = {.299f, .299f, .299f, 0, .587f, .587f, .587f, 0, .114f, .114f, .114f, 0, 0, 0, 0, 1};
    public static final float[] SEPIA = {.393f, .349f, .272f, 0, .769f, .686f, .534f, 0, .189f, .168f, .131f, 0, 0, 0, 0, 1};
    public static final float[] WARM = {1.1f, 0, 0, 0, 0, 1f, 0, 0, 0, 0, .85f, 0, 0, 0, 0, 1};
    public static final float[] COOL = {.85f, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 1.15f, 0, 0, 0, 0, 1};

    private final float[] colorMatrix;
    private final GlProgram program = new GlProgram();

    public ColorMatrixFilter(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    @Override
    public void apply(Timeline timeline, int frameIndex, FboTexture in, FboTexture out) {
        int[] previous = new int[1];
        // The binding in force is read first and restored after the draw, so the caller's target
        // is unchanged.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, out.getFrameBufferId());
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        // Corners -1 to 1 under an identity matrix cover all of clip space. The zero colour is
        // ignored because a non-zero texture id selects the texture.
        program.draw(identity, -1, -1, 1, 1, 0, 0, 1, 1, in.getTextureId(), new float[4], 1f, colorMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
    }

    @Override
    public void release() {
        program.release();
    }

    /** The same colour change as an ffmpeg filter, for frames made without GL (the export). */
    public String toFfmpegFilter() {
        float[] m = colorMatrix;
        // Reads the matrix row by row: red output takes m[0], m[4], m[8] and m[12], the same terms
        // the shader multiplies.
        return String.format(java.util.Locale.US,
                "colorchannelmixer=%f:%f:%f:%f:%f:%f:%f:%f:%f:%f:%f:%f",
                m[0], m[4], m[8], m[12], m[1], m[5], m[9], m[13], m[2], m[6], m[10], m[14]);
    }
}
