/*
 * Gson target for a chat list reply: the "product" array becomes ChatMessage objects, and
 * getProduct returns null when that key is absent.
 */
package com.mivilix.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatListResponse {

    @Expose
    @SerializedName("success")
    private Integer success;

    @Expose
    @SerializedName("product")
    private List<ChatMessage> product = null;

    public List<ChatMessage> getProduct() {
        return product;
    }
}
