/*
 * Wraps the list of follower entries that Gson reads from the response's "product" array.
 */
package com.mivilix.follower;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowerListResponse {

    /**
     * Null when the response lacks "product", so check it before use.
     */
    @SerializedName("product")
    @Expose
    private List<FollowerInfo> productList = null;

    public List<FollowerInfo> getProductList() {
        return productList;
    }
}
