/*
 * Holds one like record from a like list parsed by Gson: who liked, when, and on which video.
 * getVideoThumbUrl builds its result on each call by joining a prefix from ContentPagingAdapter
 * and MyApplication with the stored thumbnail name, so the prefix is never stored in this object.
 */
package com.mivilix.likes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivilix.MyApplication;
import com.mivilix.uiadapters.ContentPagingAdapter;

public class LikeInfo {

    @SerializedName("id")
    @Expose
    private String likeId;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("liker_id")
    @Expose
    private String likerId;
    @SerializedName("liker_name")
    @Expose
    private String likerName;
    @SerializedName("liker_thumb")
    @Expose
    private String likerThumb;
    @SerializedName("video_thumb")
    @Expose
    private String videoThumb;
    @SerializedName("liker_gender")
    @Expose
    private String likerGender;
    @SerializedName("liker_bio")
    @Expose
    private String likerBio;
    @SerializedName("account_status")
    @Expose
    private String accountStatus;
    @SerializedName("time_stamp")
    @Expose
    private String timeStamp;
    /**
     * Stays 0 when the key is absent, as it is a primitive long.
     */
    @SerializedName("pagination")
    @Expose
    private long pagination;
    @SerializedName("video_name")
    @Expose
    private String videoName;

    public String getLikeId() {
        return likeId;
    }

    public String getLikerId() {
        return likerId;
    }

    public String getLikerName() {
        return likerName;
    }

    public String getLikerThumb() {
        return likerThumb;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Concatenates, in order, the text that ContentPagingAdapter.decodeText returns for gets(),
     * the entry MyApplication.getData returns for key 4, and videoThumb. If videoThumb is null,
     * Java string concatenation appends the text null.
     */
    public String getVideoThumbUrl(){
        return ContentPagingAdapter.decodeText(ContentPagingAdapter.gets()) + MyApplication.getData(4)+videoThumb;
    }
}
