/*
 * Wraps the list of videos that Gson reads from the response's "product" array, alongside a
 * numeric success field.
 */
package com.mivilix.model.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoListResponse {

    @SerializedName("success")
    @Expose
    private Integer success;
    /**
     * Null when the response has no "product" key, so callers must check for null before
     * iterating.
     */
    @SerializedName("product")
    @Expose
    private List<VideoInfo> productList = null;

    public List<VideoInfo> getProductList() {
        return productList;
    }
}
