package com.mivilix.rooms.followings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of Following rows that the server gives for the local followings table, under the JSON key "product".
 */
public class FollowingsResponse {

    /**
     * products stays null when the JSON has no "product" key, so callers must check for null.
     */
    @SerializedName("product")
    @Expose
    private List<Following> products = null;

    public List<Following> getProducts() {
        return this.products;
    }
}
