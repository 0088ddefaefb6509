/*
 * Wraps the list of likes that Gson reads from the response's "product" array.
 */
package com.mivilix.likes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LikeListResponse {

    @SerializedName("success")
    @Expose
    private Integer success;
    /**
     * Null when the response has no "product" key, so callers must check for null before use.
     */
    @SerializedName("product")
    @Expose
    private List<LikeInfo> productList = null;

    public List<LikeInfo> getProductList() {
        return productList;
    }
}
