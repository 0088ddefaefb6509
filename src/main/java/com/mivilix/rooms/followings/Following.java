package com.mivilix.rooms.followings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A row of the local followings table. The users I follow.
 */
public class Following {

    /**
     * The JSON name matches the table's column name, user_id.
     */
    @SerializedName("user_id")
    @Expose
    public String userId;

    public Following(String userId) {
        this.userId = userId;
    }
}
