/*
 * Chat message model that both Gson fills from server JSON and screens build locally, adapted to
 * the chat UI library's message interface. The library reads text, time, author and id through the
 * overridden getters. getCreatedAt turns the stored timestamp text into a Date. getUser rebuilds
 * the author as a ChatUser from chatId, senderName and senderThumb.
 */
package com.mivilix.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivilix.model.ChatUser;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.TimeZone;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessage implements IMessage {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("view_status")
    private String viewStatus;

    @Expose
    @SerializedName("pagination")
    private String pagination;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("chat_id")
    private String chatId;

    @Expose
    @SerializedName("sender_name")
    private String senderName;

    @Expose
    @SerializedName("sender_thumb")
    private String senderThumb;

    @Expose
    @SerializedName("time_stamp")
    private String timeStamp;


    /**
     * Stores the user id twice, joined by an underscore, so getUser can later split it back out.
     * For example, userid "42" gives chatId "42_42", and getUser returns a user with id "42". An
     * id that itself contains "_" comes back only up to its first underscore.
     */
    public ChatMessage(String message, String userid, String sender_name, String thumb, String time) {
        this.msg = message;
        this.chatId = userid + "_" + userid;
        this.senderName = sender_name;
        this.senderThumb = thumb;
        this.timeStamp = time;
    }

    @Override
    public String getText() {
        return msg;
    }

    @Override
    public Date getCreatedAt() {
        // The text must match yyyy-MM-dd HH:mm:ss, and the zone is fixed to UTC, so the same text
        // gives the same instant on any device whatever its default zone.
        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat pstFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        pstFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        // Timestamps are parsed as UTC; null if unparseable
        Date date = null;
        try {
            date = utcFormat.parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public IUser getUser() {
        // The user id is the part of the chat id before the first '_'
        String[] userArray = chatId.split("_");
        return new ChatUser(userArray[0], senderName, senderThumb);
    }

    /**
     * Only Gson sets id, because the constructor leaves it out, so locally built messages return
     * null here.
     */
    @Override
    public String getId() {
        return id;
    }
}
