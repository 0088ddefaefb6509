/*
 * Holds one pending follow request, parsed by Gson: the requester's id, name, thumbnail, profile
 * fields and timestamp. Two unannotated fields keep follow and block status on the client. They
 * start at fixed defaults and change only through the setters, so a screen can mark a request
 * handled locally.
 */
package com.mivilix.followrequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FollowRequestInfo {

    @SerializedName("requester_userid")
    @Expose
    private String requesterUserId;
    @SerializedName("account_status")
    @Expose
    private String accountStatus;
    @SerializedName("follower")
    @Expose
    private String follower;
    @SerializedName("requester_user_name")
    @Expose
    private String requesterUserName;
    @SerializedName("requester_user_thumb")
    @Expose
    private String requesterUserThumb;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("bio")
    @Expose
    private String bio;
    @SerializedName("time_stamp")
    @Expose
    private String timeStamp;
    /**
     * A primitive, so a missing key leaves it at 0.
     */
    @SerializedName("pagination")
    @Expose
    private long pagination;

    String followStatus="unfollowed";
    /**
     * The default uses a capital U, so comparisons must match case exactly.
     */
    String blockStatus="Unblocked";

    public String getBlockStatus() {
        return blockStatus;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public String getRequesterUserName() {
        return requesterUserName;
    }

    public String getRequesterUserThumb() {
        return requesterUserThumb;
    }

    public String getRequesterUserId() {
        return requesterUserId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }
}
