/*
 * Holds one video's metadata, counters and uploader details as Gson parses them from a video-list
 * response, and derives links and flags from those values. Four methods build strings at call
 * time. Each joins a prefix from ContentPagingAdapter.decodeText(gets()), an entry from
 * MyApplication.getData chosen by a numeric key, and the stored video or thumbnail name. Two of
 * them choose the key by whether the name contains "ShareClip". The extra field is client-side
 * only, read and written through getExtra and setExtra.
 */
package com.mivilix.model.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivilix.MyApplication;
import com.mivilix.uiadapters.ContentPagingAdapter;

public class VideoInfo {

    @SerializedName("id")
    @Expose
    private long videoId;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("following_userid")
    @Expose
    private String followingUserId;
    @SerializedName("account_status")
    @Expose
    private String accountStatus;
    @SerializedName("video_name")
    @Expose
    private String videoName;
    @SerializedName("video_thumb")
    @Expose
    private String videoThumb;
    @SerializedName("video_category")
    @Expose
    private String videoCategory;
    @SerializedName("video_language")
    @Expose
    private String videoLanguage;
    @SerializedName("official_msg")
    @Expose
    private String officialMsg;
    @SerializedName("about_video")
    @Expose
    private String aboutVideo;
    @SerializedName("hash_tag")
    @Expose
    private String hashTag;
    @SerializedName("like_count")
    @Expose
    private long likeCount;
    @SerializedName("cmt_count")
    @Expose
    private long cmtCount;
    @SerializedName("share_count")
    @Expose
    private long shareCount;
    @SerializedName("download_count")
    @Expose
    private long downloadCount;
    @SerializedName("view_count")
    @Expose
    private long viewCount;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("user_thumb")
    @Expose
    private String userThumb;
    @SerializedName("report_action")
    @Expose
    private int reportAction;
    @SerializedName("report")
    @Expose
    private String report;
    @SerializedName("time_stamp")
    @Expose
    private String timeStamp;
    @SerializedName("draft_status")
    @Expose
    private int draftStatus;
    @SerializedName("pagination")
    @Expose
    private long pagination;
private String extra;
    private int state = 0;

    public String getAboutVideo() {
        return aboutVideo;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public long getCmtCount() {
        return cmtCount;
    }

    /**
     * Only the exact value 1 counts as a draft. A value of 0, a value of 2, or a missing key
     * (which leaves 0) all return false.
     */
    public boolean isDraft(){
        return  draftStatus==1;
    }

    public String getHashTag() {
        return hashTag;
    }

    public long getVideoId() {
        return videoId;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public String getVideoLink(){
        // videoName must be non-null, since contains is called on it. The check is case-sensitive:
        // "clip_ShareClip.mp4" selects key 3, while "clip.mp4" or "shareclip.mp4" selects key 56.
        return ContentPagingAdapter.decodeText(ContentPagingAdapter.gets()) + MyApplication.getData(videoName.contains("ShareClip")?3:56)+videoName;
    }

    public String getOfficialMsg() {
        return officialMsg;
    }

    /**
     * Any positive reportAction counts as reported: 1 or 5 give true. A value of 0 (also the value
     * when the key is missing) or a negative number gives false.
     */
    public boolean isReported() {
        return reportAction>0;
    }

    public long getShareCount() {
        return shareCount;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getExtra() {
        return extra;
    }

    public String getUserThumb() {
        return userThumb;
    }

    public String getVideoUrl(){
        // Always uses key 3, whatever the name; getVideoLink and getVideoPlayLink use key 3 only
        // for names containing "ShareClip".
        return ContentPagingAdapter.decodeText(ContentPagingAdapter.gets()) + MyApplication.getData(3)+videoName;
    }
    public String getVideoThumbUrl(){
        // Uses key 4 with the thumbnail name, the same composition as the like record's thumbnail
        // getter.
        return ContentPagingAdapter.decodeText(ContentPagingAdapter.gets()) + MyApplication.getData(4)+videoThumb;
    }

    public long getViewCount() {
        return viewCount;
    }

    public String getVideoPlayLink() {
        // Makes the same choice as getVideoLink, except that a name without "ShareClip" selects
        // key 55 instead of 56. For a plain name the two methods return different strings; for a
        // ShareClip name they return the same one. videoName must be non-null.
        return ContentPagingAdapter.decodeText(ContentPagingAdapter.gets()) + MyApplication.getData(videoName.contains("ShareClip")?3:55)+videoName;

    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
