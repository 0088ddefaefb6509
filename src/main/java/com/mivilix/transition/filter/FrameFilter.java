package com.mivilix.transition.filter;

import com.mivilix.transition.Timeline;
import com.mivilix.transition.gl.FboTexture;

/**
 * A pass over a whole rendered frame, from one frame buffer into another. Runs on the GL thread.
 */
public interface FrameFilter {
    /**
     * Reads the texture of in and draws into the framebuffer of out.
     */
    void apply(Timeline timeline, int frameIndex, FboTexture in, FboTexture out);

    /**
     * Frees GL objects, so it runs on the GL thread.
     */
    void release();
}
