/*
 * Gson target for a profile list reply: "product" becomes ProfileItem rows, and getProduct returns
 * null when the key is absent.
 */
package com.mivilix.model.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileListResponse {

    @Expose
    @SerializedName("success")
    private Integer success;

    @Expose
    @SerializedName("product")
    private List<ProfileItem> product = null;

    public List<ProfileItem> getProduct() {
        return product;
    }
}
