/*
 * Wraps the list of following entries that Gson reads from the response's "product" array.
 */
package com.mivilix.following;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowingListResponse {

    /**
     * Null when the response carries no "product" key, so check it before iterating.
     */
    @SerializedName("product")
    @Expose
    private List<FollowingInfo> productList = null;

    public List<FollowingInfo> getProductList() {
        return productList;
    }
}
