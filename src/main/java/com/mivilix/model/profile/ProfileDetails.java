/*
 * Gson model for one user's full profile: identity strings, notification settings, and follower,
 * following, view, like and share counts. ProfileResponse carries it in its "product" list.
 * Getters expose the identity and count fields to profile screens.
 */
package com.mivilix.model.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileDetails {
    /**
     * Kept as the raw string the server sends; nothing here parses it into a number.
     */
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

    /**
     * These five notification settings stay as the strings received, with no conversion to
     * booleans in this class.
     */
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
     * The five counters are longs, so a key missing from the JSON leaves 0 rather than null.
     * Screens can show them without a null check.
     */
    @Expose
    @SerializedName("following")
    private long following;

    @Expose
    @SerializedName("follower")
    private long follower;

    @Expose
    @SerializedName("total_view")
    private long totalView;

    @Expose
    @SerializedName("total_like")
    private long totalLike;

    @Expose
    @SerializedName("total_share")
    private long totalShare;

    /**
     * The getters return stored values unchanged, with no formatting, so callers decide how counts
     * and status text are shown.
     */
    public String getAccountStatus() {
        return accountStatus;
    }

    public String getBio() {
        return bio;
    }

    public long getFollower() {
        return follower;
    }

    public long getFollowing() {
        return following;
    }

    public String getGender() {
        return gender;
    }

    public String getLoginEmail() {
        return loginEmail;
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

    public long getTotalLike() {
        return totalLike;
    }

    public long getTotalShare() {
        return totalShare;
    }

    public long getTotalView() {
        return totalView;
    }
}
