/*
 * Gson target for a music list reply: "product" becomes MusicItem objects, and getProduct returns
 * null if that key is missing.
 */
package com.mivilix.model.music;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MusicListResponse {

    @Expose
    @SerializedName("success")
    private Integer success;

    @Expose
    @SerializedName("product")
    private List<MusicItem> product = null;

    public List<MusicItem> getProduct() {
        return product;
    }
}
