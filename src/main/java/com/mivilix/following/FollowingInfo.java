/*
 * Holds one entry of a following list, parsed by Gson: the followed user's id, name, thumbnail and
 * profile fields. Two unannotated, package-private fields keep follow and block status on the
 * client. They start at fixed defaults and change only through the setters, so a list row can
 * reflect a tap without refetching.
 */
package com.mivilix.following;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FollowingInfo {

    @SerializedName("id")
    @Expose
    private String recordId;
    @SerializedName("following_userid")
    @Expose
    private String followingUserId;
    @SerializedName("following")
    @Expose
    private String following;
    @SerializedName("account_status")
    @Expose
    private String accountStatus;
    @SerializedName("follower")
    @Expose
    private String follower;
    @SerializedName("following_user_name")
    @Expose
    private String followingUserName;
    @SerializedName("following_user_thumb")
    @Expose
    private String followingUserThumb;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("bio")
    @Expose
    private String bio;
    /**
     * Stays 0 when the key is absent, since it is a primitive long.
     */
    @SerializedName("pagination")
    @Expose
    private long pagination;

    String followStatus="unfollowed";
    /**
     * The default has a capital U, so comparisons against it must match case exactly.
     */
    String blockStatus="Unblocked";

    public String getBlockStatus() {
        return blockStatus;
    }

    public String getFollower() {
        return follower;
    }

    public String getFollowingUserName() {
        return followingUserName;
    }

    public String getFollowingUserThumb() {
        return followingUserThumb;
    }

    public String getFollowingUserId() {
        return followingUserId;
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
