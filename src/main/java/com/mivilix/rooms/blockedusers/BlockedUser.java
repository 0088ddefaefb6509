package com.mivilix.rooms.blockedusers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The BlockedUser class is a Room entity.
 */
public class BlockedUser {

    public int uid;

    @SerializedName("blocked_id")
    @Expose
    public String blockedId;

    @SerializedName("last_status")
    @Expose
    public String lastStatus;

    /**
     * Constructor used by Room.
     */
    public BlockedUser(int uid, String blockedId, String lastStatus){
        this.uid = uid;
        this.blockedId = blockedId;
        this.lastStatus = lastStatus;
    }

    /**
     * Returns the last status.
     *
     * @return The last status.
     */
    public String getLastStatus() {
        return this.lastStatus;
    }

    /**
     * Returns the blocked id.
     *
     * @return The blocked id.
     */
    public String getBlockedId() {
        return this.blockedId;
    }

    /**
     * Creates an entry without a uid.
     */
    public BlockedUser(String blockedId, String lastStatus){
        this.blockedId = blockedId;
        this.lastStatus = lastStatus;
    }
}
