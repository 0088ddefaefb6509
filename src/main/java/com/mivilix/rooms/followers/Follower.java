package com.mivilix.rooms.followers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A row of the local followers table. The users I asked to follow and who have not answered yet (shown as "requested").
 */
public class Follower {

    /**
     * The JSON name matches the table's column name, user_id.
     */
    @SerializedName("user_id")
    @Expose
    public String userId;

    public Follower(String userId) {
        this.userId = userId;
    }
}
