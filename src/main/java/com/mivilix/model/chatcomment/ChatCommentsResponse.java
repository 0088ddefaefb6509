/*
 * Deserializes the "product" array into ChatComment objects; the list stays null if the JSON lacks
 * that key.
 */
package com.mivilix.model.chatcomment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatCommentsResponse {

    @SerializedName("product")
    @Expose
    private List<ChatComment> products = null;

    public List<ChatComment> getProducts() {
        return products;
    }
}
