/*
 * Gson model for a user shown in user lists. It pairs fields parsed from the server (identity,
 * notification settings, follower count, pagination marker) with two local status strings. Screens
 * change those strings through setters to track follow and block actions on the client.
 * UserListResponse carries these objects in its "product" list.
 */
package com.mivilix.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserAccount {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("login_name")
    private String loginName;

    @Expose
    @SerializedName("login_email")
    private String loginEmail;

    @Expose
    @SerializedName("login_thumb")
    private String loginThumb;

    @Expose
    @SerializedName("login_userid")
    private String loginUserId;

    @Expose
    @SerializedName("player_id")
    private String playerId;

    @Expose
    @SerializedName("gender")
    private String gender;

    @Expose
    @SerializedName("bio")
    private String bio;

    @Expose
    @SerializedName("account_status")
    private String accountStatus;

    @Expose
    @SerializedName("push_noti")
    private String pushNoti;

    @Expose
    @SerializedName("like_noti")
    private String likeNoti;

    @Expose
    @SerializedName("cmt_noti")
    private String cmtNoti;

    @Expose
    @SerializedName("msg_noti")
    private String msgNoti;

    @Expose
    @SerializedName("follower_noti")
    private String followerNoti;

    /**
     * Both are parsed as longs, so an absent key leaves 0. No getter exposes pagination.
     */
    @Expose
    @SerializedName("follower")
    private long follower;

    @Expose
    @SerializedName("pagination")
    private long pagination;

    String followStatus = "unfollowed";
    String blockStatus = "Unblocked";

    public String getBlockStatus() {
        return blockStatus;
    }

    public long getFollower() {
        return follower;
    }

    public String getId() {
        return id;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginThumb() {
        return loginThumb;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    /**
     * Takes any string, unchecked; the value only has meaning to callers that compare it with the
     * defaults above.
     */
    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }
}
