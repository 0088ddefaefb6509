package com.mivilix.rooms.blockedusers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class contains a list of Room entity BlockedUser.
 */
public class BlockedUsersResponse {

    /**
     * Maps the JSON key "product". The list stays null when the key is absent, so callers must
     * check for null.
     */
    @SerializedName("product")
    @Expose
    private List<BlockedUser> products = null;

    /**
     * Returns the list of blocked users.
     *
     * @return The list of blocked users.
     */
    public List<BlockedUser> getProducts() {
        return this.products;
    }
}
