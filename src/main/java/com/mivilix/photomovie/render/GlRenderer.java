package com.mivilix.photomovie.render;

import android.opengl.GLSurfaceView;

import com.mivilix.transition.gl.DefaultGlCanvas;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glViewport;

/**
 * Renderer that renders to the screen of the GLSurfaceView
 */
public class GlRenderer extends FboRenderer implements GLSurfaceView.Renderer {
    private GLTextureView glView;
    /**
     * When true, setFrameIndex draws on the calling thread instead of through the view.
     */
    protected boolean continuousRender = false;
    /**
     * When set, the next onDrawFrame draws one frame and then releases the renderer's resources.
     */
    protected AtomicBoolean redrawPending = new AtomicBoolean(false);
    protected volatile boolean surfaceReady;

    @Override
    public void setFrameIndex(final int frameIndex) {
        this.frameIndex = frameIndex;
        // Otherwise the frame is drawn right here, so that branch must run where the GL context is
        // current.
        if (surfaceReady && !continuousRender) {
            glView.requestRender();
        } else {
            onDrawFrame(null);
        }
    }

    @Override
    public void requestRedraw() {
        if (glView != null) {
            // If the surface is not ready yet, the flag stays set and the release pass happens on
            // the first frame after it is ready.
            redrawPending.set(true);
            if (surfaceReady)
                glView.requestRender();
        }
    }

    public GlRenderer() {

    }

    public GlRenderer(GLTextureView glView) {
        this.glView = glView;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (redrawPending.get()) {
            // Cleared before drawing, so a request made after this line causes another pass on a
            // later frame.
            redrawPending.set(false);
            glClear(GL_COLOR_BUFFER_BIT);
            draw(frameIndex);

            // Release the items, buffers and filter after the redraw
            release();
        } else {
            glClear(GL_COLOR_BUFFER_BIT);
            draw(frameIndex);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        applyViewport(width, height);
    }

    public void applyViewport(int width, int height) {
        // Order matters: viewport and canvas size first, then layout, which may reallocate the
        // filter buffers at width × height.
        glViewport(0, 0, width, height);
        renderTarget.setSize(width, height);
        layout(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        surfaceReady = true;
        // A new GL context means the old GL objects are gone. Any pending release pass is dropped,
        // and the filter, overlay and buffers are released so they are rebuilt for this context.
        redrawPending.set(false);
        if (filter != null) {
            filter.release();
        }
        if (overlayItem != null) {
            overlayItem.release();
        }
        releaseBuffers();
        initGl();
    }

    /**
     * Starts all the OpenGL object.  This routine should be called on
     * the GL thread.
     */
    public void initGl() {
        glClearColor(0f, 0f, 0f, 1f);
        // Prepare renderer and create textures to be used by the current item
        setTarget(new DefaultGlCanvas());
        if (currentItem != null) {
            currentItem.prepare();
        }
    }

    /**
     * Releases the items, buffers and filter of this renderer
     */
    public void flushFrame() {
        release();
    }

    /**
     * If this value is set and TRUE, then setFrameIndex() draws the frame
     * directly instead of requesting a render from the view.  By default it
     * is FALSE.
     *
     * @param value set this to true to draw the frames directly
     */
    public void setContinuous(boolean value) {
        continuousRender = value;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public GlRenderer(GlRenderer prototype) {
        super(prototype);
    }
}
