package com.mivilix.rooms.likes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list of Likes rows that the server gives for the local likes table, under the JSON key "product".
 */
public class ProductResponse {

    /**
     * products stays null when the JSON has no "product" key, so callers must check for null.
     */
    @SerializedName("product")
    @Expose
    private List<Likes> products = null;

    public List<Likes> getProducts() {
        return this.products;
    }
}
