package com.mivilix.rooms.blockers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The Blocker class is a Room entity.
 */
public class Blocker {

    /**
     * 0 means not yet stored; an insert then generates the key.
     */
    public int uid;

    @SerializedName("user_id")
    @Expose
    public String userId;

    @SerializedName("last_status")
    @Expose
    public String lastStatus;
}
