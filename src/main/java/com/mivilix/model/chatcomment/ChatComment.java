/*
 * Comment record that Gson fills from snake_case JSON keys and that is exposed through ChatKit's
 * IMessage. getText() returns the comment body, getCreatedAt() turns the time_stamp string into a
 * Date, and getUser() wraps the commenter id, name and thumbnail in a new ChatUser on each call.
 * The constructor serves locally built comments and sets only those commenter fields, the text and
 * the timestamp; id and the other mapped fields stay null.
 */
package com.mivilix.model.chatcomment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivilix.model.ChatUser;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.TimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatComment implements IMessage {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("commenter_id")
    @Expose
    private String commenterId;

    @SerializedName("commenter_name")
    @Expose
    private String commenterName;

    @SerializedName("commenter_thumb")
    @Expose
    private String commenterThumb;

    @SerializedName("commenter_gender")
    @Expose
    private String commenterGender;

    @SerializedName("commenter_bio")
    @Expose
    private String commenterBio;

    @SerializedName("account_status")
    @Expose
    private String accountStatus;

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("video_name")
    @Expose
    private String videoName;

    @SerializedName("comment")
    @Expose
    private String comment;

    @SerializedName("time_stamp")
    @Expose
    private String timeStamp;

    @SerializedName("pagination")
    @Expose
    private String pagination;

    public ChatComment(String commenterId, String commenterName, String commenterThumb, String comment, String timeStamp) {
        this.commenterId = commenterId;
        this.commenterName = commenterName;
        this.commenterThumb = commenterThumb;
        this.comment = comment;
        this.timeStamp = timeStamp;
    }

    @Override
    public String getText() {
        return comment;
    }

    // Parses the stored timestamp as UTC; returns null when it cannot be parsed
    @Override
    public Date getCreatedAt() {
        // A new format is built on each call, so no SimpleDateFormat instance is shared between
        // calls or threads.
        SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat kolkataDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        kolkataDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date d = null;
        try {
            // The text must follow yyyy-MM-dd HH:mm:ss, with hours on a 24-hour clock;
            // parse(String) ignores anything after the seconds.
            d = utcDateFormat.parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    @Override
    public IUser getUser() {
        return new ChatUser(commenterId, commenterName, commenterThumb);
    }

    public String getCommenterId() {
        return commenterId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    /**
     * Null for comments made with the constructor, since only Gson sets id.
     */
    @Override
    public String getId() {
        return id;
    }
}
