/*
 * Holds one follower entry that Gson parses from a follower-list response: the follower's id,
 * name, thumbnail and profile fields. Two unannotated, package-private fields keep follow and
 * block status on the client. They start at fixed defaults and change only through the setters, so
 * a list row can be updated without refetching.
 */
package com.mivilix.follower;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FollowerInfo {

    @SerializedName("id")
    @Expose
    private String recordId;
    @SerializedName("follower_userid")
    @Expose
    private String followerUserId;
    @SerializedName("following")
    @Expose
    private String following;
    @SerializedName("account_status")
    @Expose
    private String accountStatus;
    @SerializedName("follower")
    @Expose
    private String follower;
    @SerializedName("follower_user_name")
    @Expose
    private String followerUserName;
    @SerializedName("follower_user_thumb")
    @Expose
    private String followerUserThumb;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("bio")
    @Expose
    private String bio;
    /**
     * If the key is missing from the JSON, this primitive stays 0.
     */
    @SerializedName("pagination")
    @Expose
    private long pagination;

    String followStatus="unfollowed";
    /**
     * The default has a capital U, unlike followStatus, so comparisons must match case exactly.
     */
    String blockStatus="Unblocked";

    public String getBlockStatus() {
        return blockStatus;
    }

    public String getFollower() {
        return follower;
    }

    public String getFollowerUserName() {
        return followerUserName;
    }

    public String getFollowerUserThumb() {
        return followerUserThumb;
    }

    public String getFollowerUserId() {
        return followerUserId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }
}
