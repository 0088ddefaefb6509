package com.mivilix.photomovie.render;

import android.os.Handler;
import android.os.Looper;

import com.mivilix.transition.filter.FrameFilter;
import com.mivilix.transition.gl.FboTexture;
import com.mivilix.transition.gl.GlCanvas;
import com.mivilix.transition.item.CloneableItem;
import com.mivilix.transition.item.TimelineItem;

import java.util.List;

import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_FRAMEBUFFER_BINDING;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glGetIntegerv;

/**
 * Renderer that draws the timeline into a frame buffer and applies the
 * filter, if one is set, before drawing the result to the screen
 */
public abstract class FboRenderer extends BaseRenderer<GlCanvas> {

    /**
     * Task passed to {@link #postWhenReady(DeferredTask)}.  It is run once the
     * renderer has drawn a frame.
     */
    public interface DeferredTask {
        void execute();
    }

    /**
     * Both buffers have the size of bounds. The timeline is drawn into primaryBuffer, and the
     * filter writes its result into secondaryBuffer.
     */
    private FboTexture primaryBuffer, secondaryBuffer;
    protected FrameFilter filter;
    protected float[] clearColor = {0f, 0f, 0f, 1f};
    /**
     * stateLock pairs frameDrawn with deferredTask, and filterLock guards filter against setFilter
     * from other threads.
     */
    private Object stateLock = new Object(), filterLock = new Object();
    /**
     * Holds at most one task. A later postWhenReady before the first frame replaces it.
     */
    private volatile DeferredTask deferredTask;
    /**
     * Set to true by the first draw and never set back to false in this class. postWhenReady reads
     * it as "a frame has been drawn".
     */
    protected volatile boolean frameDrawn;
    /**
     * Items handed over by setItems. They are released, not drawn, on the next draw so that the GL
     * thread frees them.
     */
    protected volatile List<TimelineItem<GlCanvas>> pendingItems;

    @Override
    public void draw(int frameIndex) {
        // Setting the flag and taking the task under one lock means a task set by postWhenReady is
        // either run by it directly or picked up here, never dropped.
        synchronized (stateLock) {
            frameDrawn = true;
            if (deferredTask != null) {
                final DeferredTask task = deferredTask;
                deferredTask = null;

                // The deferred task runs on the main thread, not on the render thread that calls
                // draw.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        task.execute();
                    }
                });
            }
        }
        if (pendingItems != null) {
            releaseItems(pendingItems);
            pendingItems = null;
        }
        // With no filter the timeline is drawn straight into whatever framebuffer is bound, and no
        // buffers are allocated.
        if (filter == null) {
            super.draw(frameIndex);
            return;
        }
        if (primaryBuffer == null
                || secondaryBuffer == null) {
            // Buffers are allocated lazily at the current bounds. layout() reallocates them later
            // if the size changes.
            allocateBuffers(bounds.width(), bounds.height());
        }
        int[] previousFbo = new int[1];
        // Remember the bound framebuffer, which is not always the screen, so it can be bound again
        // after drawing into primaryBuffer.
        glGetIntegerv(GL_FRAMEBUFFER_BINDING, previousFbo, 0);

        // Render the timeline of images into 1st buffer
        glBindFramebuffer(GL_FRAMEBUFFER, primaryBuffer.getFrameBufferId());
        super.draw(frameIndex);    //render into top FBO
        glBindFramebuffer(GL_FRAMEBUFFER, previousFbo[0]);

        // save/restore around the filter keeps canvas state changed by the filter out of the final
        // drawTexture.
        renderTarget.save();

        // Apply the filter from the primary buffer into the secondary one
        synchronized (filterLock) {
            // Checked again under the lock because setFilter may run on another thread between the
            // first check and here.
            if (filter != null) {
                filter.apply(timeline, frameIndex, primaryBuffer, secondaryBuffer);
            }
        }

        renderTarget.restore();

        // Draw the filtered texture onto the screen
        renderTarget.drawTexture(secondaryBuffer, 0, 0,
                bounds.width(), bounds.height());
    }

    protected void releaseBuffers() {
        if (primaryBuffer != null) {
            primaryBuffer.release();
            // The fields are set to null so the next filtered draw allocates fresh buffers.
            primaryBuffer = null;
        }
        if (secondaryBuffer != null) {
            secondaryBuffer.release();
            secondaryBuffer = null;
        }
    }

    protected void releaseItems(List<TimelineItem<GlCanvas>> items) {
        if (items != null) {
            for (TimelineItem<GlCanvas> item : items) {
                // Each item is marked released before its resources are freed. The canvas
                // resources are freed even when items is null.
                item.setReleased(true);
                item.release();
            }
        }
        if (renderTarget != null) {
            renderTarget.releaseResources();
        }
    }

    private void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
    @Override
    public void setItems(List<TimelineItem<GlCanvas>> items) {
        pendingItems = items;
    }

    private void allocateBuffers(int width, int height) {
        if (primaryBuffer != null) {
            // Old buffers are freed before new ones replace them, so no texture is leaked on
            // resize.
            primaryBuffer.release();
        }
        if (secondaryBuffer != null) {
            secondaryBuffer.release();
        }
        (primaryBuffer = new FboTexture()).allocate(width, height);
        (secondaryBuffer = new FboTexture()).allocate(width, height);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Only existing buffers are resized. If none exist yet, draw allocates them at the new
        // bounds.
        if (primaryBuffer != null) {
            if (primaryBuffer.getWidth() != (r - l)
                    || primaryBuffer.getHeight() != (b - t)) {
                allocateBuffers(r - l, b - t);
            }
        }

    }

    /**
     * Runs the task right away if a frame has already been drawn, otherwise
     * keeps it and posts it onto the main thread when the next frame is drawn.
     * Only the last task given before that frame is kept.
     *
     * @param task task to run when the renderer is ready
     */
    public void postWhenReady(DeferredTask task) {
        synchronized (stateLock) {
            // Once a frame has been drawn, the task runs at once on the caller's thread rather
            // than on the main thread.
            if (frameDrawn) {
                task.execute();
            } else {
                deferredTask = task;
            }
        }
    }

    public FrameFilter getFilter() {
        return filter;
    }

    protected void release() {
        // Order: items, overlay, buffers, filter, canvas. The owner is notified only after all of
        // these are released.
        releaseItems((timeline != null && timeline.getItems() != null ? timeline.getItems() : null));
        releaseOverlay();
        releaseBuffers();
        if (filter != null) {
            filter.release();
        }
        renderTarget.releaseResources();
        if (owner != null) {
            owner.execute();
        }
    }

    public void setFilter(FrameFilter filter) {
        synchronized (filterLock) {
            this.filter = filter;
        }
    }

    /**
     * Copies the settings from another renderer to show the same result
     * Timeline is not copied, only the filter and a clone of the overlay.
     * @param prototype renderer to copy the settings from
     */
    public FboRenderer(FboRenderer prototype) {
        super();
        // The filter object is shared, not copied, so release() in either renderer releases the
        // same filter.
        filter = prototype.filter;
        // An overlay that is not a CloneableItem is not carried over, and the copy has no overlay.
        if (prototype.overlayItem instanceof CloneableItem) {
            this.overlayItem = ((CloneableItem) prototype.overlayItem).clone();
        }
    }

    public FboRenderer() {
    }
}
