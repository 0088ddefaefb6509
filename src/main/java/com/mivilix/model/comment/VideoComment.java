/*
 * Comment record on a video, filled by Gson from snake_case keys and read through getters. There
 * are no setters or explicit constructor, so missing keys leave nulls, or 0 for pagination.
 * getVideoThumbUrl() is the only derived value: it joins a prefix built from ContentPagingAdapter
 * and MyApplication with the stored thumbnail name.
 */
package com.mivilix.model.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivilix.MyApplication;
import com.mivilix.uiadapters.ContentPagingAdapter;

public class VideoComment {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("commenter_id")
    @Expose
    private String commenterId;

    @SerializedName("commenter_name")
    @Expose
    private String commenterName;

    @SerializedName("commenter_thumb")
    @Expose
    private String commenterThumb;

    @SerializedName("commenter_gender")
    @Expose
    private String commenterGender;

    @SerializedName("commenter_bio")
    @Expose
    private String commenterBio;

    @SerializedName("account_status")
    @Expose
    private String accountStatus;

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("video_name")
    @Expose
    private String videoName;

    @SerializedName("video_thumb")
    @Expose
    private String videoThumb;

    @SerializedName("comment")
    @Expose
    private String comment;

    @SerializedName("time_stamp")
    @Expose
    private String timeStamp;

    @SerializedName("pagination")
    @Expose
    private long pagination;

    public String getComment() {
        return comment;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public String getCommenterThumb() {
        return commenterThumb;
    }

    public String getId() {
        return id;
    }

    /**
     * Returned as the raw server string, unparsed, unlike ChatComment.getCreatedAt().
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    // Full thumbnail URL: base address + path segment + stored thumbnail name
    public String getVideoThumbUrl() {
        // The prefix is rebuilt on every call; if videoThumb is null, string concatenation appends
        // the literal text "null" instead of failing.
        return ContentPagingAdapter.decodeText(ContentPagingAdapter.gets()) + MyApplication.getData(4) + videoThumb;
    }
}
