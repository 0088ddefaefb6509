/*
 * Stand-in for the app's server (the real one is not here): the server's data, held in memory, and
 * every action the API calls ask of it. Every answer is computed from what is stored; what no call
 * can create (app info, challenges, music, the official account) comes from server-data.json.
 * The JSON keys are the ones the app's model classes read (@SerializedName).
 */
package com.mivilix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

class Store {

    /** Rows per page; pages are numbered from 0, and a page past the end is an empty list. */
    static final int PAGE_SIZE = 20;

    static final String OK = "success";

    // ---- stored records ----

    static class User {
        long id;
        String userId, name, email, thumb, playerId, gender = "", bio = "", accountStatus = "public";
        final Map<String, String> settings = new LinkedHashMap<>();
    }

    static class Video {
        long id;
        String userId, name, thumb, category, language, officialMsg, about, hashTag, report = "", time;
        long likes, comments, shares, downloads, views;
        int reportAction, draft;
    }

    static class Like {
        long id;
        String videoName, ownerId, likerId, time;
    }

    static class Comment {
        long id;
        String videoName, ownerId, commenterId, text, time;
    }

    /** follower follows following. */
    static class Follow {
        long id;
        String follower, following, time;
    }

    /** requester asks to follow userId (a private account). */
    static class FollowRequest {
        long id;
        String userId, requesterId, time;
    }

    static class Block {
        long id;
        String blocker, blocked, lastStatus, time;
    }

    static class Message {
        long id;
        String sender, receiver, text, time, viewStatus = "unseen";
        final Set<String> hiddenFor = new HashSet<>();
    }

    private final String base;
    private final JsonObject appInfo;
    private final JsonArray challenges, music;
    private final String officialId;

    private final List<User> users = new ArrayList<>();
    private final List<Video> videos = new ArrayList<>();
    private final List<Like> likes = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<FollowRequest> requests = new ArrayList<>();
    private final List<Block> blocks = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private long sequence;

    /** base is the server's own address, ending in "/"; data is the parsed server-data.json. */
    Store(String base, JsonObject data) {
        this.base = base;
        this.appInfo = data.getAsJsonObject("app_info");
        this.challenges = data.getAsJsonArray("challenges");
        this.music = data.getAsJsonArray("music");
        JsonObject official = data.getAsJsonObject("official_account");
        User user = newUser(official.get("login_userid").getAsString(), official.get("login_name").getAsString(),
                official.get("login_email").getAsString(), null, null);
        user.gender = official.get("gender").getAsString();
        user.bio = official.get("bio").getAsString();
        user.accountStatus = official.get("account_status").getAsString();
        officialId = user.userId;
    }

    private long next() {
        return ++sequence;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Likes and comments name the video by its full address; the store keys videos by file name. */
    static String fileName(String video) {
        return video == null ? null : video.substring(video.lastIndexOf('/') + 1);
    }

    String mediaUrl(String folder, String file) {
        return base + "media/" + folder + "/" + file;
    }

    // ---- paging ----

    private static <T> List<T> page(List<T> all, long page) {
        long from = page * PAGE_SIZE;
        if (page < 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static long pages(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** The list wrapper every list call answers with: "product", and "success" where the app reads it. */
    private static Map<String, Object> wrap(boolean withSuccess, List<?> product) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (withSuccess) {
            out.put("success", product.isEmpty() ? 0 : 1);
        }
        out.put("product", product);
        return out;
    }

    private static <T> List<T> newestFirst(List<T> rows, Comparator<T> byId) {
        List<T> copy = new ArrayList<>(rows);
        copy.sort(byId.reversed());
        return copy;
    }

    private static <T> List<T> filter(List<T> rows, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T row : rows) {
            if (keep.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    // ---- users and profiles ----

    private User newUser(String userId, String name, String email, String thumb, String playerId) {
        User user = new User();
        user.id = users.size() + 1;
        user.userId = userId;
        user.name = name;
        user.email = email;
        user.thumb = thumb;
        user.playerId = playerId;
        for (String type : new String[]{"push_noti", "like_noti", "cmt_noti", "msg_noti", "follower_noti", "mute_noti"}) {
            user.settings.put(type, type.equals("mute_noti") ? "disable" : "enable");
        }
        users.add(user);
        return user;
    }

    User user(String userId) {
        for (User user : users) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private User userByEmail(String email) {
        for (User user : users) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Finds the user with this email or creates one; answers with the user's id (login_userid). */
    synchronized String login(String name, String email, String thumb, String playerId) {
        if (email == null || email.isEmpty()) {
            return "missing email";
        }
        User user = userByEmail(email);
        if (user == null) {
            long number = 1000000000L + users.size();
            String id = "ID" + number;
            while (user(id) != null) {
                id = "ID" + (++number);
            }
            user = newUser(id, name, email, thumb, playerId);
        } else if (playerId != null) {
            user.playerId = playerId;
        }
        return user.userId;
    }

    private long followerCount(String userId) {
        return filter(follows, f -> f.following.equals(userId)).size();
    }

    private long followingCount(String userId) {
        return filter(follows, f -> f.follower.equals(userId)).size();
    }

    private boolean follows(String follower, String following) {
        for (Follow f : follows) {
            if (f.follower.equals(follower) && f.following.equals(following)) {
                return true;
            }
        }
        return false;
    }

    private boolean blocked(String blocker, String blocked) {
        return findBlock(blocker, blocked) != null;
    }

    private Map<String, Object> account(User user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(user.id));
        row.put("login_name", user.name);
        row.put("login_email", user.email);
        row.put("login_thumb", user.thumb);
        row.put("login_userid", user.userId);
        row.put("player_id", user.playerId);
        row.put("gender", user.gender);
        row.put("bio", user.bio);
        row.put("account_status", user.accountStatus);
        for (String type : new String[]{"push_noti", "like_noti", "cmt_noti", "msg_noti", "follower_noti"}) {
            row.put(type, user.settings.get(type));
        }
        return row;
    }

    /** ProfileDetails / ProfileItem: the account plus its counters. */
    private Map<String, Object> profile(User user) {
        Map<String, Object> row = account(user);
        row.put("following", followingCount(user.userId));
        row.put("follower", followerCount(user.userId));
        long views = 0, likeCount = 0, shares = 0;
        for (Video video : videos) {
            if (video.userId.equals(user.userId)) {
                views += video.views;
                likeCount += video.likes;
                shares += video.shares;
            }
        }
        row.put("total_view", views);
        row.put("total_like", likeCount);
        row.put("total_share", shares);
        return row;
    }

    synchronized Map<String, Object> profileByEmail(String email) {
        User user = email == null ? null : userByEmail(email);
        List<Object> product = new ArrayList<>();
        if (user != null) {
            product.add(profile(user));
        }
        return wrap(true, product);
    }

    synchronized Map<String, Object> profileById(String userId) {
        User user = user(userId);
        List<Object> product = new ArrayList<>();
        if (user != null) {
            product.add(profile(user));
        }
        return wrap(true, product);
    }

    private List<Object> userRows(List<User> list, long page) {
        List<Object> product = new ArrayList<>();
        for (User user : page(list, page)) {
            Map<String, Object> row = account(user);
            row.put("follower", followerCount(user.userId));
            row.put("pagination", pages(list.size()));
            product.add(row);
        }
        return product;
    }

    /** getUserByQuery with the signed-in user's id: everyone else, most followed first. */
    synchronized Map<String, Object> suggestedUsers(String me, long page) {
        List<User> list = filter(users, u -> !u.userId.equals(me) && !blocked(u.userId, me));
        list.sort(Comparator.comparingLong((User u) -> followerCount(u.userId)).reversed()
                .thenComparing(Comparator.comparingLong((User u) -> u.id).reversed()));
        return wrap(false, userRows(list, page));
    }

    /** getUserByQuery with typed text: users whose name or id contains it, ignoring case. */
    synchronized Map<String, Object> searchUsers(String query, long page) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<User> list = filter(users, u -> (u.name != null && u.name.toLowerCase(Locale.ROOT).contains(q))
                || u.userId.toLowerCase(Locale.ROOT).contains(q));
        return wrap(false, userRows(list, page));
    }

    synchronized String updateProfile(String name, String gender, String bio, String userId) {
        User user = user(userId);
        if (user == null) {
            return "no such user";
        }
        if (name != null) user.name = name;
        if (gender != null) user.gender = gender;
        if (bio != null) user.bio = bio;
        return OK;
    }

    synchronized String setThumb(String userId, String url) {
        User user = user(userId);
        if (user == null) {
            return "no such user";
        }
        user.thumb = url;
        return OK;
    }

    /** type "account_status" takes "public"/"private"; the other types are notification switches. */
    synchronized String updateAccountStatus(String userId, String value, String type) {
        User user = user(userId);
        if (user == null || type == null || value == null) {
            return "no such user";
        }
        if (type.equals("account_status")) {
            user.accountStatus = value;
        } else {
            user.settings.put(type, value);
        }
        return OK;
    }

    // ---- videos ----

    private Video video(String name) {
        for (Video video : videos) {
            if (video.name.equals(name)) {
                return video;
            }
        }
        return null;
    }

    private Video video(long id) {
        for (Video video : videos) {
            if (video.id == id) {
                return video;
            }
        }
        return null;
    }

    synchronized String addVideo(String name, String thumb, String category, String language, String hashTag,
                                 String officialMsg, String about, String userId, String draft) {
        if (user(userId) == null) {
            return "no such user";
        }
        Video video = video(name);
        if (video == null) {
            video = new Video();
            video.id = next();
            video.name = name;
            video.userId = userId;
            video.time = now();
            videos.add(video);
        }
        video.thumb = thumb;
        video.category = category == null ? "" : category;
        video.language = language == null ? "" : language;
        video.hashTag = hashTag == null ? "" : hashTag;
        video.officialMsg = officialMsg == null ? "" : officialMsg;
        video.about = about == null ? "" : about;
        video.draft = isDraftFlag(draft) ? 1 : 0;
        return OK;
    }

    private static boolean isDraftFlag(String draft) {
        return draft != null && (draft.equals("1") || draft.equalsIgnoreCase("true") || draft.equalsIgnoreCase("draft")
                || draft.equalsIgnoreCase("yes"));
    }

    /** The video record the app reads (VideoInfo), seen by viewer. */
    private Map<String, Object> videoRow(Video video, String viewer, long pagination) {
        User owner = user(video.userId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", video.id);
        row.put("user_id", video.userId);
        if (viewer != null && follows(viewer, video.userId)) {
            row.put("following_userid", video.userId);
        }
        row.put("account_status", owner == null ? "public" : owner.accountStatus);
        row.put("video_name", video.name);
        row.put("video_thumb", video.thumb);
        row.put("video_category", video.category);
        row.put("video_language", video.language);
        row.put("official_msg", video.officialMsg);
        row.put("about_video", video.about);
        row.put("hash_tag", video.hashTag);
        row.put("like_count", video.likes);
        row.put("cmt_count", video.comments);
        row.put("share_count", video.shares);
        row.put("download_count", video.downloads);
        row.put("view_count", video.views);
        row.put("user_name", owner == null ? "" : owner.name);
        row.put("user_thumb", owner == null ? "" : owner.thumb);
        row.put("report_action", video.reportAction);
        row.put("report", video.report);
        row.put("time_stamp", video.time);
        row.put("draft_status", video.draft);
        row.put("pagination", pagination);
        return row;
    }

    private Map<String, Object> videoPage(List<Video> list, String viewer, long page) {
        List<Object> product = new ArrayList<>();
        for (Video video : page(list, page)) {
            product.add(videoRow(video, viewer, pages(list.size())));
        }
        return wrap(true, product);
    }

    private boolean visibleTo(Video video, String viewer) {
        User owner = user(video.userId);
        if (viewer != null && (blocked(viewer, video.userId) || blocked(video.userId, viewer))) {
            return false;
        }
        return owner == null || !owner.accountStatus.equals("private") || video.userId.equals(viewer)
                || follows(viewer, video.userId);
    }

    private static boolean all(String category) {
        return category == null || category.isEmpty() || category.equalsIgnoreCase("all");
    }

    /** A video belongs to a category (a challenge, a hashtag, "App_Official") by category or hashtag. */
    private boolean inCategory(Video video, String category) {
        String wanted = category.startsWith("#") ? category.substring(1) : category;
        if (video.category.equalsIgnoreCase(wanted)) {
            return true;
        }
        if (wanted.equals("App_Official") && video.userId.equals(officialId) && !video.officialMsg.isEmpty()) {
            return true;
        }
        for (String tag : video.hashTag.split("[^\\p{L}\\p{N}_]+")) {
            if (!tag.isEmpty() && tag.equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** Home: the posted videos of the users the viewer follows, newest first. */
    synchronized Map<String, Object> homeVideos(String category, String viewer, long page) {
        List<Video> list = newestFirst(filter(videos, v -> v.draft == 0 && follows(viewer, v.userId)
                && visibleTo(v, viewer) && (all(category) || inCategory(v, category))), Comparator.comparingLong(v -> v.id));
        return videoPage(list, viewer, page);
    }

    /** Popular: posted videos by views, then likes, then newest. */
    synchronized Map<String, Object> popularVideos(String category, String viewer, long page) {
        List<Video> list = filter(videos, v -> v.draft == 0 && !(viewer != null && blocked(viewer, v.userId))
                && (all(category) || inCategory(v, category)));
        list.sort(Comparator.comparingLong((Video v) -> v.views).thenComparingLong(v -> v.likes)
                .thenComparingLong(v -> v.id).reversed());
        return videoPage(list, viewer, page);
    }

    /** A challenge, hashtag or category feed, newest first. */
    synchronized Map<String, Object> categoryVideos(String category, String viewer, long page) {
        List<Video> list = newestFirst(filter(videos, v -> v.draft == 0 && !all(category) && inCategory(v, category)
                && visibleTo(v, viewer)), Comparator.comparingLong(v -> v.id));
        return videoPage(list, viewer, page);
    }

    /** A user's own videos, drafts included (the app sorts posts from drafts), newest first. */
    synchronized Map<String, Object> userVideos(String category, String userId, long page) {
        List<Video> list = newestFirst(filter(videos, v -> v.userId.equals(userId)
                && (all(category) || inCategory(v, category))), Comparator.comparingLong(v -> v.id));
        return videoPage(list, userId, page);
    }

    /** The videos a user liked, most recent like first. */
    synchronized Map<String, Object> likedVideos(String category, String userId, long page) {
        List<Video> list = new ArrayList<>();
        for (Like like : newestFirst(likes, Comparator.comparingLong(l -> l.id))) {
            Video video = video(like.videoName);
            if (like.likerId.equals(userId) && video != null && video.draft == 0
                    && (all(category) || inCategory(video, category))) {
                list.add(video);
            }
        }
        return videoPage(list, userId, page);
    }

    /** updateDatabase: adds one to the named counter of the video. */
    synchronized String countUp(long id, String type) {
        Video video = video(id);
        if (video == null || type == null) {
            return "no such video";
        }
        switch (type) {
            case "view_count": video.views++; break;
            case "like_count": video.likes++; break;
            case "cmt_count": video.comments++; break;
            case "share_count": video.shares++; break;
            case "download_count": video.downloads++; break;
            case "report_action": video.reportAction++; break;
            default: return "unknown counter";
        }
        return OK;
    }

    /** updateAction: the report text given for the video. */
    synchronized String report(long id, String text) {
        Video video = video(id);
        if (video == null) {
            return "no such video";
        }
        video.report = text == null ? "" : text;
        return OK;
    }

    synchronized String updateAbout(String about, String id) {
        Video video;
        try {
            video = video(Long.parseLong(id));
        } catch (NumberFormatException e) {
            video = null;
        }
        if (video == null) {
            return "no such video";
        }
        video.about = about == null ? "" : about;
        return OK;
    }

    /** postDraftVideo: a draft goes to the timeline. */
    synchronized String postDraft(String name) {
        Video video = video(fileName(name));
        if (video == null) {
            return "no such video";
        }
        video.draft = 0;
        video.time = now();
        return OK;
    }

    /** Removes the video with its likes and comments; answers with the names of its stored files. */
    synchronized Video deleteVideo(String name) {
        Video video = video(fileName(name));
        if (video != null) {
            videos.remove(video);
            likes.removeIf(l -> l.videoName.equals(video.name));
            comments.removeIf(c -> c.videoName.equals(video.name));
        }
        return video;
    }

    // ---- likes and comments ----

    synchronized String like(String ownerId, String likerId, String videoName) {
        String name = fileName(videoName);
        Video video = video(name);
        if (video == null || user(likerId) == null) {
            return "no such video";
        }
        for (Like like : likes) {
            if (like.videoName.equals(name) && like.likerId.equals(likerId)) {
                return "already liked";
            }
        }
        Like like = new Like();
        like.id = next();
        like.videoName = name;
        like.ownerId = video.userId;
        like.likerId = likerId;
        like.time = now();
        likes.add(like);
        return OK;
    }

    /** Removes the like; the like counter (raised by updateDatabase) goes down with it. */
    synchronized String unlike(String ownerId, String likerId, String videoName) {
        String name = fileName(videoName);
        Video video = video(name);
        boolean removed = likes.removeIf(l -> l.videoName.equals(name) && l.likerId.equals(likerId));
        if (!removed || video == null) {
            return "not liked";
        }
        video.likes = Math.max(0, video.likes - 1);
        return OK;
    }

    synchronized String comment(String ownerId, String commenterId, String videoName, String text) {
        String name = fileName(videoName);
        Video video = video(name);
        if (video == null || user(commenterId) == null || text == null) {
            return "no such video";
        }
        Comment comment = new Comment();
        comment.id = next();
        comment.videoName = name;
        comment.ownerId = video.userId;
        comment.commenterId = commenterId;
        comment.text = text;
        comment.time = now();
        comments.add(comment);
        return OK;
    }

    private Map<String, Object> commentRow(Comment comment, boolean withThumb, long pagination) {
        User commenter = user(comment.commenterId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(comment.id));
        row.put("commenter_id", comment.commenterId);
        row.put("commenter_name", commenter == null ? "" : commenter.name);
        row.put("commenter_thumb", commenter == null ? "" : commenter.thumb);
        row.put("commenter_gender", commenter == null ? "" : commenter.gender);
        row.put("commenter_bio", commenter == null ? "" : commenter.bio);
        row.put("account_status", commenter == null ? "public" : commenter.accountStatus);
        row.put("user_id", comment.ownerId);
        row.put("video_name", comment.videoName);
        if (withThumb) {
            Video video = video(comment.videoName);
            row.put("video_thumb", video == null ? null : video.thumb);
        }
        row.put("comment", comment.text);
        row.put("time_stamp", comment.time);
        row.put("pagination", pagination);
        return row;
    }

    /** getCommentsByVideoName: the video's comments, newest first. */
    synchronized Map<String, Object> videoComments(String videoName, String viewer, long page) {
        String name = fileName(videoName);
        List<Comment> list = newestFirst(filter(comments, c -> c.videoName.equals(name)
                && !(viewer != null && blocked(viewer, c.commenterId))), Comparator.comparingLong(c -> c.id));
        List<Object> product = new ArrayList<>();
        for (Comment comment : page(list, page)) {
            product.add(commentRow(comment, false, pages(list.size())));
        }
        return wrap(false, product);
    }

    /** getCommentsByUserId: comments others left on the user's videos, newest first. */
    synchronized Map<String, Object> commentsOnUser(String userId, long page) {
        List<Comment> list = newestFirst(filter(comments, c -> c.ownerId.equals(userId)
                && !c.commenterId.equals(userId)), Comparator.comparingLong(c -> c.id));
        List<Object> product = new ArrayList<>();
        for (Comment comment : page(list, page)) {
            product.add(commentRow(comment, true, pages(list.size())));
        }
        return wrap(true, product);
    }

    /** getLikesByUserId: likes others gave the user's videos, newest first. */
    synchronized Map<String, Object> likesOnUser(String userId, long page) {
        List<Like> list = newestFirst(filter(likes, l -> l.ownerId.equals(userId) && !l.likerId.equals(userId)),
                Comparator.comparingLong(l -> l.id));
        List<Object> product = new ArrayList<>();
        for (Like like : page(list, page)) {
            User liker = user(like.likerId);
            Video video = video(like.videoName);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(like.id));
            row.put("user_id", like.ownerId);
            row.put("liker_id", like.likerId);
            row.put("liker_name", liker == null ? "" : liker.name);
            row.put("liker_thumb", liker == null ? "" : liker.thumb);
            row.put("video_thumb", video == null ? null : video.thumb);
            row.put("liker_gender", liker == null ? "" : liker.gender);
            row.put("liker_bio", liker == null ? "" : liker.bio);
            row.put("account_status", liker == null ? "public" : liker.accountStatus);
            row.put("time_stamp", like.time);
            row.put("pagination", pages(list.size()));
            row.put("video_name", like.videoName);
            product.add(row);
        }
        return wrap(true, product);
    }

    // ---- follows and follow requests ----

    /**
     * follower asks to follow target: a private account gets a request to answer, any other is
     * followed at once; direct (followOfficialApp) always follows at once. Answers "followed",
     * "requested" or why nothing changed.
     */
    synchronized String follow(String target, String follower, boolean direct) {
        User to = user(target);
        if (to == null || user(follower) == null || target.equals(follower)) {
            return "no such user";
        }
        if (blocked(target, follower)) {
            return "blocked";
        }
        if (follows(follower, target)) {
            return "already following";
        }
        if (to.accountStatus.equals("private") && !direct) {
            for (FollowRequest request : requests) {
                if (request.userId.equals(target) && request.requesterId.equals(follower)) {
                    return "requested";
                }
            }
            FollowRequest request = new FollowRequest();
            request.id = next();
            request.userId = target;
            request.requesterId = follower;
            request.time = now();
            requests.add(request);
            return "requested";
        }
        addFollow(follower, target);
        return "followed";
    }

    private void addFollow(String follower, String following) {
        Follow follow = new Follow();
        follow.id = next();
        follow.follower = follower;
        follow.following = following;
        follow.time = now();
        follows.add(follow);
    }

    /** Ends a follow, or withdraws a request not yet answered. */
    synchronized String unfollow(String follower, String following) {
        boolean followed = follows.removeIf(f -> f.follower.equals(follower) && f.following.equals(following));
        boolean requested = requests.removeIf(r -> r.requesterId.equals(follower) && r.userId.equals(following));
        return followed || requested ? OK : "not following";
    }

    /** updateUserRequest: "approve" turns the request into a follow; any other status drops it. */
    synchronized String answerRequest(String userId, String requesterId, String status) {
        boolean removed = requests.removeIf(r -> r.userId.equals(userId) && r.requesterId.equals(requesterId));
        if (!removed) {
            return "no such request";
        }
        if ("approve".equals(status) && !follows(requesterId, userId)) {
            addFollow(requesterId, userId);
        }
        return OK;
    }

    private Map<String, Object> relationRow(String prefix, User user, Follow follow, long pagination) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(follow.id));
        row.put(prefix + "_userid", user.userId);
        row.put("following", String.valueOf(followingCount(user.userId)));
        row.put("account_status", user.accountStatus);
        row.put("follower", String.valueOf(followerCount(user.userId)));
        row.put(prefix + "_user_name", user.name);
        row.put(prefix + "_user_thumb", user.thumb);
        row.put("gender", user.gender);
        row.put("bio", user.bio);
        row.put("pagination", pagination);
        return row;
    }

    /** getFollowerByUserId: who follows the user, newest first. */
    synchronized Map<String, Object> followers(String userId, long page) {
        List<Follow> list = newestFirst(filter(follows, f -> f.following.equals(userId)), Comparator.comparingLong(f -> f.id));
        List<Object> product = new ArrayList<>();
        for (Follow follow : page(list, page)) {
            product.add(relationRow("follower", user(follow.follower), follow, pages(list.size())));
        }
        return wrap(false, product);
    }

    /** getFollowingByUserId: whom the user follows, newest first. */
    synchronized Map<String, Object> followings(String userId, long page) {
        List<Follow> list = newestFirst(filter(follows, f -> f.follower.equals(userId)), Comparator.comparingLong(f -> f.id));
        List<Object> product = new ArrayList<>();
        for (Follow follow : page(list, page)) {
            product.add(relationRow("following", user(follow.following), follow, pages(list.size())));
        }
        return wrap(false, product);
    }

    /** getRequestByUserId: requests waiting for the user's answer, newest first. */
    synchronized Map<String, Object> followRequests(String userId, long page) {
        List<FollowRequest> list = newestFirst(filter(requests, r -> r.userId.equals(userId)),
                Comparator.comparingLong(r -> r.id));
        List<Object> product = new ArrayList<>();
        for (FollowRequest request : page(list, page)) {
            User requester = user(request.requesterId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("requester_userid", requester.userId);
            row.put("account_status", requester.accountStatus);
            row.put("follower", String.valueOf(followerCount(requester.userId)));
            row.put("requester_user_name", requester.name);
            row.put("requester_user_thumb", requester.thumb);
            row.put("gender", requester.gender);
            row.put("bio", requester.bio);
            row.put("time_stamp", request.time);
            row.put("pagination", pages(list.size()));
            product.add(row);
        }
        return wrap(true, product);
    }

    // ---- blocks ----

    private Block findBlock(String blocker, String blocked) {
        for (Block block : blocks) {
            if (block.blocker.equals(blocker) && block.blocked.equals(blocked)) {
                return block;
            }
        }
        return null;
    }

    /** last_status is the follow state the blocker had, kept so that it can be shown after unblocking. */
    synchronized String block(String userId, String blockedId, String lastStatus) {
        if (user(userId) == null || user(blockedId) == null || userId.equals(blockedId)) {
            return "no such user";
        }
        Block block = findBlock(userId, blockedId);
        if (block == null) {
            block = new Block();
            block.id = next();
            block.blocker = userId;
            block.blocked = blockedId;
            block.time = now();
            blocks.add(block);
        }
        block.lastStatus = lastStatus;
        return OK;
    }

    synchronized String unblock(String userId, String blockedId) {
        return blocks.removeIf(b -> b.blocker.equals(userId) && b.blocked.equals(blockedId)) ? OK : "not blocked";
    }

    /** getBlockUserByUserId: whom the user blocked, newest first. */
    synchronized Map<String, Object> blockedUsers(String userId, long page) {
        List<Block> list = newestFirst(filter(blocks, b -> b.blocker.equals(userId)), Comparator.comparingLong(b -> b.id));
        List<Object> product = new ArrayList<>();
        for (Block block : page(list, page)) {
            User user = user(block.blocked);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("blocker_id", block.blocker);
            row.put("blocked_id", block.blocked);
            row.put("blocked_name", user.name);
            row.put("blocked_thumb", user.thumb);
            row.put("blocked_gender", user.gender);
            row.put("blocked_bio", user.bio);
            row.put("account_status", user.accountStatus);
            row.put("last_status", block.lastStatus);
            row.put("status", "Blocked");
            row.put("pagination", pages(list.size()));
            product.add(row);
        }
        return wrap(false, product);
    }

    // ---- the whole lists the app keeps in its local databases (*ForRoom) ----

    /** Who blocked the user (rooms.blockers.Blocker). */
    synchronized Map<String, Object> blockersForRoom(String userId) {
        List<Object> product = new ArrayList<>();
        for (Block block : blocks) {
            if (block.blocked.equals(userId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_id", block.blocker);
                row.put("last_status", block.lastStatus);
                product.add(row);
            }
        }
        return wrap(false, product);
    }

    /** Whom the user blocked (rooms.blockedusers.BlockedUser). */
    synchronized Map<String, Object> blockedForRoom(String userId) {
        List<Object> product = new ArrayList<>();
        for (Block block : blocks) {
            if (block.blocker.equals(userId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("blocked_id", block.blocked);
                row.put("last_status", block.lastStatus);
                product.add(row);
            }
        }
        return wrap(false, product);
    }

    /** Whom the user follows (rooms.followings.Following). */
    synchronized Map<String, Object> followingsForRoom(String userId) {
        List<Object> product = new ArrayList<>();
        for (Follow follow : follows) {
            if (follow.follower.equals(userId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_id", follow.following);
                product.add(row);
            }
        }
        return wrap(false, product);
    }

    /**
     * The accounts the user has asked to follow and that have not answered yet: the app's local
     * followers table holds these (it shows "requested" for them).
     */
    synchronized Map<String, Object> followersForRoom(String requesterId) {
        List<Object> product = new ArrayList<>();
        for (FollowRequest request : requests) {
            if (request.requesterId.equals(requesterId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_id", request.userId);
                product.add(row);
            }
        }
        return wrap(false, product);
    }

    /** The videos the user liked, by the address the app keys its local likes on (rooms.likes.Likes). */
    synchronized Map<String, Object> likesForRoom(String userId) {
        List<Object> product = new ArrayList<>();
        for (Like like : likes) {
            if (like.likerId.equals(userId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("video_url", mediaUrl("3", like.videoName));
                product.add(row);
            }
        }
        return wrap(false, product);
    }

    // ---- chats ----

    /** A receiver who blocked the sender does not get the message. */
    synchronized String send(String senderId, String receiverId, String text) {
        if (user(senderId) == null || user(receiverId) == null || text == null) {
            return "no such user";
        }
        if (blocked(receiverId, senderId)) {
            return "blocked";
        }
        Message message = new Message();
        message.id = next();
        message.sender = senderId;
        message.receiver = receiverId;
        message.text = text;
        message.time = now();
        messages.add(message);
        return OK;
    }

    private static boolean between(Message m, String a, String b) {
        return (m.sender.equals(a) && m.receiver.equals(b)) || (m.sender.equals(b) && m.receiver.equals(a));
    }

    /**
     * getMsgByUserId: the conversation of me and partner as me still sees it, paged from the newest
     * messages; each page runs oldest to newest, as the chat screen adds it.
     */
    synchronized Map<String, Object> conversation(String me, String partner, long page) {
        List<Message> list = newestFirst(filter(messages, m -> between(m, me, partner) && !m.hiddenFor.contains(me)),
                Comparator.comparingLong(m -> m.id));
        List<Message> rows = page(list, page);
        Collections.reverse(rows);
        List<Object> product = new ArrayList<>();
        for (Message message : rows) {
            User sender = user(message.sender);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(message.id));
            row.put("view_status", message.viewStatus);
            row.put("pagination", pages(list.size()));
            row.put("msg", message.text);
            row.put("chat_id", message.sender + "_" + message.receiver);
            row.put("sender_name", sender == null ? "" : sender.name);
            row.put("sender_thumb", sender == null ? "" : sender.thumb);
            row.put("time_stamp", message.time);
            product.add(row);
        }
        return wrap(true, product);
    }

    /**
     * getLastMsgByUserId: one row per conversation, its last message, newest first. sender_* is the
     * other person; view_status is "unseen" while the other person's last message is unread.
     */
    synchronized Map<String, Object> inbox(String me, long page) {
        Map<String, Message> last = new LinkedHashMap<>();
        for (Message message : newestFirst(messages, Comparator.comparingLong(m -> m.id))) {
            if ((message.sender.equals(me) || message.receiver.equals(me)) && !message.hiddenFor.contains(me)) {
                String partner = message.sender.equals(me) ? message.receiver : message.sender;
                last.putIfAbsent(partner, message);
            }
        }
        List<String> partners = new ArrayList<>(last.keySet());
        List<Object> product = new ArrayList<>();
        for (String partnerId : page(partners, page)) {
            Message message = last.get(partnerId);
            User partner = user(partnerId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(message.id));
            row.put("chat_id", message.sender + "_" + message.receiver);
            row.put("msg", message.text);
            row.put("sender_id", partnerId);
            row.put("view_status", message.sender.equals(partnerId) ? message.viewStatus : "seen");
            row.put("time_stamp", message.time);
            row.put("account_status", blocked(partnerId, me) ? "Blocked" : partner.accountStatus);
            row.put("sender_name", partner.name);
            row.put("sender_thumb", partner.thumb);
            row.put("sender_gender", partner.gender);
            row.put("sender_bio", partner.bio);
            row.put("pagination", pages(partners.size()));
            product.add(row);
        }
        return wrap(true, product);
    }

    /** removeUnseen: marks the message, and the earlier ones of the same sender to the same receiver. */
    synchronized String markSeen(String id, String viewStatus, String timeStamp) {
        Message marked = null;
        for (Message message : messages) {
            if (String.valueOf(message.id).equals(id)) {
                marked = message;
            }
        }
        if (marked == null || viewStatus == null) {
            return "no such message";
        }
        for (Message message : messages) {
            if (message.id <= marked.id && message.sender.equals(marked.sender) && message.receiver.equals(marked.receiver)) {
                message.viewStatus = viewStatus;
            }
        }
        return OK;
    }

    /** deleteUserChats: the conversation with partner disappears for userId (the partner keeps it). */
    synchronized String deleteChat(String partnerId, String userId) {
        int count = 0;
        for (Message message : messages) {
            if (between(message, userId, partnerId) && message.hiddenFor.add(userId)) {
                count++;
            }
        }
        messages.removeIf(m -> m.hiddenFor.contains(m.sender) && m.hiddenFor.contains(m.receiver));
        return count > 0 ? OK : "no messages";
    }

    /** deleteAllChats: every conversation disappears for userId. */
    synchronized String deleteAllChats(String userId) {
        int count = 0;
        for (Message message : messages) {
            if ((message.sender.equals(userId) || message.receiver.equals(userId)) && message.hiddenFor.add(userId)) {
                count++;
            }
        }
        messages.removeIf(m -> m.hiddenFor.contains(m.sender) && m.hiddenFor.contains(m.receiver));
        return count > 0 ? OK : "no messages";
    }

    // ---- what comes from the data file ----

    JsonObject appInfo() {
        return appInfo;
    }

    synchronized Map<String, Object> challenges() {
        List<Object> product = new ArrayList<>();
        for (JsonElement element : challenges) {
            JsonObject challenge = element.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", challenge.get("id").getAsString());
            row.put("title", challenge.get("title").getAsString());
            row.put("challenge_thumb", challengeThumb(challenge));
            product.add(row);
        }
        return wrap(false, product);
    }

    static String challengeThumb(JsonObject challenge) {
        return "challenge_" + challenge.get("id").getAsString() + ".png";
    }

    static String musicFile(JsonObject track) {
        return "music_" + track.get("id").getAsString() + ".wav";
    }

    static String musicCover(JsonObject track) {
        return "music_" + track.get("id").getAsString() + ".png";
    }

    JsonArray challengeData() {
        return challenges;
    }

    JsonArray musicData() {
        return music;
    }

    /** getMusicListByPage: tracks whose name or category contains the query (all for an empty one). */
    synchronized Map<String, Object> music(String query, long page) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : music) {
            JsonObject track = element.getAsJsonObject();
            if (track.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    || track.get("category").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                list.add(track);
            }
        }
        List<Object> product = new ArrayList<>();
        for (JsonObject track : page(list, page)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", track.get("id").getAsString());
            row.put("music_path", mediaUrl("music", musicFile(track)));
            row.put("music_thumb", mediaUrl("music", musicCover(track)));
            row.put("music_category", track.get("category").getAsString());
            row.put("music_name", track.get("name").getAsString());
            row.put("music_time", String.valueOf(track.get("seconds").getAsLong() * 1000));
            row.put("pagination", String.valueOf(pages(list.size())));
            product.add(row);
        }
        return wrap(true, product);
    }
}
