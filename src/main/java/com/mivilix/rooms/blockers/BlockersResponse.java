package com.mivilix.rooms.blockers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class contains a list of Room entity Blocker.
 */
public class BlockersResponse {

    /**
     * Bound to the JSON key "product". It is null when the key is missing, so callers must check
     * for null.
     */
    @SerializedName("product")
    @Expose
    private List<Blocker> products = null;

    /**
     * Returns the list of Blockers.
     *
     * @return The list of Blockers.
     */
    public List<Blocker> getProducts() {
        return this.products;
    }
}
