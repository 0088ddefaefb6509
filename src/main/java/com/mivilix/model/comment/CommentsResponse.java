/*
 * Gson wrapper for a comment list under "product", alongside a boxed "success" value;
 * getProducts() returns null when "product" is absent.
 */
package com.mivilix.model.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsResponse {

    @SerializedName("success")
    @Expose
    private Integer success;

    @SerializedName("product")
    @Expose
    private List<VideoComment> products = null;

    public List<VideoComment> getProducts() {
        return products;
    }
}
