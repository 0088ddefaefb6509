/*
 * Wraps the list of follow requests that Gson reads from the response's "product" array, alongside
 * a numeric success field.
 */
package com.mivilix.followrequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowRequestListResponse {

    @SerializedName("success")
    @Expose
    private Integer success;
    /**
     * Remains null if the response has no "product" key, so callers must check for null first.
     */
    @SerializedName("product")
    @Expose
    private List<FollowRequestInfo> productList = null;

    public List<FollowRequestInfo> getProductList() {
        return productList;
    }


}
