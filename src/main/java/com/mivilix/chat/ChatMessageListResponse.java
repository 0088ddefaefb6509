/*
 * Wraps the list of chat messages that Gson reads from the response's "product" array.
 */
package com.mivilix.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatMessageListResponse {

    @SerializedName("success")
    @Expose
    private Integer success;
    /**
     * Stays null when the response has no "product" key, so callers of getProductList must check
     * for null before iterating.
     */
    @SerializedName("product")
    @Expose
    private List<ChatMessage> productList = null;

    public List<ChatMessage> getProductList() {
        return productList;
    }

}
