/*
 * Gson target for a user list reply: "product" becomes UserAccount objects, and getProduct returns
 * null if it is missing.
 */
package com.mivilix.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserListResponse {

    @Expose
    @SerializedName("product")
    private List<UserAccount> product = null;

    public List<UserAccount> getProduct() {
        return product;
    }
}
