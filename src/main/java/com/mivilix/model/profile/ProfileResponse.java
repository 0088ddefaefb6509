/*
 * Gson target for a single profile reply: the profile is read as a list of ProfileDetails under
 * "product", and the list is null if that key is absent.
 */
package com.mivilix.model.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileResponse {

    @Expose
    @SerializedName("success")
    private Integer success;

    @Expose
    @SerializedName("product")
    private List<ProfileDetails> product = null;

    public List<ProfileDetails> getProduct() {
        return product;
    }
}
