/*
 * Holds one chat message, parsed by Gson from a JSON response, with the sender's display details,
 * and exposes the values through getters. The follow and block status fields are client-side
 * state. They carry no mapping annotations and change only through their setters, so a screen can
 * keep per-row status next to the parsed data.
 */
package com.mivilix.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    private String followStatus="unfollowed";
    /**
     * Follows the same rule as followStatus. The default has a capital U, so string comparisons
     * against it must match case exactly.
     */
    private String blockStatus="Unblocked";

    @SerializedName("id")
    @Expose
    private String messageId;
    @SerializedName("chat_id")
    @Expose
    private String chatId;
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("sender_id")
    @Expose
    private String senderId;
    @SerializedName("view_status")
    @Expose
    private String viewStatus;
    @SerializedName("time_stamp")
    @Expose
    private String timeStamp;
    @SerializedName("account_status")
    @Expose
    private String accountStatus;
    @SerializedName("sender_name")
    @Expose
    private String senderName;
    @SerializedName("sender_thumb")
    @Expose
    private String senderThumb;
    @SerializedName("sender_gender")
    @Expose
    private String senderGender;
    @SerializedName("sender_bio")
    @Expose
    private String senderBio;

    /**
     * A primitive long, so a response without this key leaves it at 0, not null.
     */
    @SerializedName("pagination")
    @Expose
    private long pagination;

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getBlockStatus() {
        return blockStatus;
    }

    public String getChatId() {
        return chatId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderThumb() {
        return senderThumb;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getViewStatus() {
        return viewStatus;
    }
}
