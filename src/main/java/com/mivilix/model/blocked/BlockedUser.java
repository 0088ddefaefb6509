/*
 * One entry of a blocked-users list, deserialized by Gson from snake_case keys such as
 * "blocker_id" and "blocked_thumb". Four getters expose the two ids, the name and the thumbnail.
 * With no setters, every value comes from the JSON; absent keys stay null, or 0 for pagination.
 */
package com.mivilix.model.blocked;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockedUser {

    @SerializedName("blocker_id")
    @Expose
    private String blockerId;

    @SerializedName("blocked_id")
    @Expose
    private String blockedId;

    @SerializedName("blocked_name")
    @Expose
    private String blockedName;

    @SerializedName("blocked_thumb")
    @Expose
    private String blockedThumb;

    @SerializedName("blocked_gender")
    @Expose
    private String blockedGender;

    @SerializedName("blocked_bio")
    @Expose
    private String blockedBio;

    @SerializedName("account_status")
    @Expose
    private String accountStatus;

    @SerializedName("last_status")
    @Expose
    private String lastStatus;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("pagination")
    @Expose
    private long pagination;

    public String getBlockedId() {
        return blockedId;
    }

    public String getBlockedName() {
        return blockedName;
    }

    public String getBlockedThumb() {
        return blockedThumb;
    }

    public String getBlockerId() {
        return blockerId;
    }
}
