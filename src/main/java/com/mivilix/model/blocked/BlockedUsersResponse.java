/*
 * Gson wrapper for the "product" array of BlockedUser; getProducts() returns null when that key is
 * absent.
 */
package com.mivilix.model.blocked;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlockedUsersResponse {

    @SerializedName("product")
    @Expose
    private List<BlockedUser> products = null;

    public List<BlockedUser> getProducts() {
        return products;
    }
}
