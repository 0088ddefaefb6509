package com.mivilix.rooms.likes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A row of the local likes table. The videos I like, keyed by the video's address.
 */
public class Likes {

    /**
     * The key is the whole address string, so two spellings of one address are two rows.
     */
    @SerializedName("video_url")
    @Expose
    public String videoUrl;

    public Likes(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
