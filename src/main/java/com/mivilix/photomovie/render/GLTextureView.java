/*
 * Runs one GL thread for each available surface. The thread creates an EGL context and window
 * surface, then loops, waiting on the view's monitor until events are queued or a render is
 * requested while not paused. Each pass runs the queued events, then onSurfaceChanged if the size
 * changed, then at most one onDrawFrame and buffer swap. Main-thread callers only change the
 * shared fields and call notifyAll. Destroying the surface ends the loop and tears EGL down.
 */
package com.mivilix.photomovie.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextureView that draws with OpenGL ES 2.0 on a thread of its own, like GLSurfaceView does:
 * the renderer is told when the surface is made and sized, and draws a frame on requestRender.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private GLSurfaceView.Renderer renderer;
    private final List<Runnable> events = new ArrayList<>();
    private SurfaceTexture surface;
    private int width, height;
    private boolean sizeChanged, renderRequested, paused;
    private Thread thread;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public synchronized void requestRender() {
        // Several requests made before the thread draws collapse into a single frame.
        renderRequested = true;
        notifyAll();
    }

    /** Runs the task on the GL thread, before its next frame. */
    public synchronized void queueEvent(Runnable task) {
        events.add(task);
        notifyAll();
    }

    public synchronized void onPause() {
        // Pausing stops drawing only; queued events still run.
        paused = true;
    }

    public synchronized void onResume() {
        paused = false;
        // Resuming also requests a frame, so the picture is redrawn at once.
        renderRequested = true;
        notifyAll();
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
        surface = texture;
        width = w;
        height = h;
        // The first pass will call onSurfaceChanged. No render is requested here, so that call and
        // the first draw wait until an event or request wakes the thread.
        sizeChanged = true;
        // A new thread for each surface, so the renderer must be set before this callback.
        thread = new Thread(this::run, "GLTextureView");
        thread.start();
    }

    @Override
    public synchronized void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
        width = w;
        height = h;
        sizeChanged = true;
        renderRequested = true;
        notifyAll();
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // A null surface tells the GL thread to leave its loop.
        surface = null;
        notifyAll();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private void run() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGL14.eglInitialize(display, new int[2], 0, new int[2], 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface eglSurface;
        synchronized (this) {
            // surface is read under the lock because the main thread writes it.
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        // The renderer's callbacks get null for the GL10 argument, so they must not use it.
        renderer.onSurfaceCreated(null, null);
        while (true) {
            List<Runnable> tasks;
            boolean resize;
            int w, h;
            synchronized (this) {
                // Sleeps while the surface exists, nothing is queued, and drawing is paused or not
                // requested.
                while (surface != null && events.isEmpty() && (paused || !renderRequested)) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (surface == null) {
                    break;
                }
                // Tasks are copied and run outside the lock, so main-thread callers of queueEvent
                // or requestRender are not blocked while they run.
                tasks = new ArrayList<>(events);
                events.clear();
                resize = sizeChanged;
                sizeChanged = false;
                w = width;
                h = height;
            }
            for (Runnable task : tasks) {
                task.run();
            }
            if (resize) {
                renderer.onSurfaceChanged(null, w, h);
            }
            synchronized (this) {
                // Woken only for events or a resize: go back to waiting without drawing.
                if (paused || !renderRequested) {
                    continue;
                }
                renderRequested = false;
            }
            renderer.onDrawFrame(null);
            EGL14.eglSwapBuffers(display, eglSurface);
        }
        // Reached only after the surface is gone; releases the surface, context and display in
        // that order.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
