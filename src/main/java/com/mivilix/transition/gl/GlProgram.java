/*
 * Compiles and links the shader pair on the first draw. Each draw call then uploads one quad's
 * four vertices and all uniforms, and draws it as a triangle strip with alpha blending. program
 * stays 0 until built and returns to 0 after release, so a later draw rebuilds it. All calls
 * belong on the GL thread.
 */
package com.mivilix.transition.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One shader program drawing a quad: a texture (or a plain colour) through a 4x4 colour matrix,
 * with an alpha. Shared by DefaultGlCanvas and the filters.
 */
public class GlProgram {

    private static final String VERTEX = "uniform mat4 uMatrix;attribute vec2 aPos;attribute vec2 aTex;"
            + "varying vec2 vTex;void main(){gl_Position=uMatrix*vec4(aPos,0.0,1.0);vTex=aTex;}";
    /**
     * uUseTex picks between uColor (0) and the texture sample (1). The colour matrix then
     * transforms that, and uAlpha scales only the alpha channel, which the blend function uses.
     */
    private static final String FRAGMENT = "precision mediump float;uniform sampler2D uTex;uniform vec4 uColor;"
            + "uniform float uUseTex;uniform float uAlpha;uniform mat4 uColorMatrix;varying vec2 vTex;"
            + "void main(){vec4 c=mix(uColor,texture2D(uTex,vTex),uUseTex);"
            + "gl_FragColor=uColorMatrix*c*vec4(1.0,1.0,1.0,uAlpha);}";
    public static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private int program;
    /**
     * Room for four vertices of x, y, u, v floats: 16 floats of 4 bytes each.
     */
    private final FloatBuffer buffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    private int load(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void use() {
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, load(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, load(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            GLES20.glLinkProgram(program);
        }
        GLES20.glUseProgram(program);
    }

    /**
     * Draws the quad x0,y0 - x1,y1 (in the space of matrix) with texture coordinates u0,v0 - u1,v1;
     * texture 0 draws the colour instead.
     */
    public void draw(float[] matrix, float x0, float y0, float x1, float y1, float u0, float v0, float u1,
                     float v1, int texture, float[] color, float alpha, float[] colorMatrix) {
        use();
        buffer.clear();
        // The vertex order top-left, top-right, bottom-left, bottom-right makes a strip of two
        // triangles covering the rectangle.
        buffer.put(new float[]{x0, y0, u0, v0, x1, y0, u1, v0, x0, y1, u0, v1, x1, y1, u1, v1});
        int pos = GLES20.glGetAttribLocation(program, "aPos"), tex = GLES20.glGetAttribLocation(program, "aTex");
        buffer.position(0);
        // A stride of 16 bytes steps one vertex (four floats). Position 0 reads x, y and position
        // 2 reads u, v.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(pos);
        buffer.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uColorMatrix"), 1, false, colorMatrix, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uColor"), 1, color, 0);
        // Texture 0 selects the flat colour, as fillRect passes.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uUseTex"), texture == 0 ? 0f : 1f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source-over blending gives src × srcAlpha + dst × (1 − srcAlpha), so an alpha of 0.5
        // mixes half and half.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
