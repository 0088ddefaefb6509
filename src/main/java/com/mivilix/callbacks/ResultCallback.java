/*
 * Single-method callback interface that hands a VideoDetailFragment to its implementer.
 */
package com.mivilix.callbacks;

import com.mivilix.fragments.VideoDetailFragment;

public interface ResultCallback {
    void onResult(VideoDetailFragment fragment);
}
