package com.mivilix.rooms.followers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of Follower rows that the server gives for the local followers table, under the JSON key "product".
 */
public class FollowersResponse {

    /**
     * products stays null when the JSON has no "product" key, so callers must check for null.
     */
    @SerializedName("product")
    @Expose
    private List<Follower> products = null;

    public List<Follower> getProducts() {
        return this.products;
    }
}
