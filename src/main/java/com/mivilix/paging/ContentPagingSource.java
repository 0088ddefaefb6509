/*
 * Loads pages of videos for several feeds, chosen by the type string, and filters each server page
 * on the device before Paging shows it. Each request sends the token, category and user id with
 * the page number. The first map drops items according to the feed's rules, using the local
 * blockers, blocked-users and followings tables and the session. The second map wraps what is left
 * in a page. The server's item count, kept in a one-slot array shared by both maps, decides
 * whether paging continues, so filtering alone never ends the feed.
 */
package com.mivilix.paging;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource.LoadParams;
import androidx.paging.PagingSource.LoadResult;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.mivilix.model.content.VideoInfo;
import com.mivilix.model.content.VideoListResponse;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContentPagingSource extends RxPagingSource<Long, VideoInfo> {
    String type, token, category;
    String userId;
    private final BlockersDatabase blockersDatabase;
    private final BlockedUsersDatabase blockedUsersDatabase;
    private final FollowingsDatabase followingsDatabase;
    private final SessionPreferences session;

    public ContentPagingSource(String type, String token, String category, String userId) {
        this.type = type;
        this.token = token;
        this.category = category;
        this.userId = userId;
        // The database handles and the session are obtained once here and reused for every item of
        // every page this source loads.
        blockedUsersDatabase = BlockedUsersDatabase.getInstance();
        blockersDatabase = BlockersDatabase.getInstance();
        followingsDatabase = FollowingsDatabase.getInstance();
        session = new SessionPreferences();
    }

    @NonNull
    @Override
    public Single<LoadResult<Long, VideoInfo>> loadSingle(@NonNull LoadParams<Long> params) {
        try {
            // A null key is the first load and starts at page 0. Both maps below capture page.
            long page = params.getKey() != null ? params.getKey() : 0;
            // Items on the server's page before the local filter; they decide the next key.
            int[] serverCount = new int[1];
            // The request runs on the io scheduler and both maps on the main thread. An exception
            // from the request or from either map reaches onErrorReturn and becomes a
            // LoadResult.Error.
            return ApiClient.getService()
                    .getContentByPage(token, category, userId, page)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<VideoListResponse, List<VideoInfo>>() {
                        @NonNull
                        @Override
                        public List<VideoInfo> apply(@NonNull VideoListResponse response) {
                            List<VideoInfo> filteredVideos = new ArrayList<>();
                            serverCount[0] = response.getProductList().size();
                            // Only the like feed uses this set. It is created fresh for each page,
                            // so duplicate thumbnails on different pages are both kept.
                            HashSet<String> set = new HashSet<>();

                            if (response.getProductList().size() > 0) {
                                for (int i = 0; i < response.getProductList().size(); i++) {
                                    VideoInfo chat = response.getProductList().get(i);
                                    // An unknown type matches no case, so every item is dropped
                                    // and the page comes out empty.
                                    switch (type) {
                                        // These feeds keep an item only if its author is not in
                                        // the local blockers table and the item is neither a draft
                                        // nor reported.
                                        case "content":
                                        case "home":
                                        case "post":
                                        case "category":
                                            if (!blockersDatabase.blockerDao().existsByUserId(chat.getUserId())) {
                                                if (!chat.isDraft()) {
                                                    if (!chat.isReported()) {
                                                        filteredVideos.add(chat);
                                                    }
                                                }
                                            }
                                            break;
                                        case "popular":
                                            // When at least one following is stored, an item from
                                            // a private account passes if its author is followed
                                            // or if it is the logged-in user's own. When no
                                            // followings are stored, the followed test is skipped.
                                            // Non-private items pass in both cases, and the
                                            // blocker, draft and reported checks still apply.
                                            if (followingsDatabase.followingsDao().getAllFollowings().size() > 0) {
                                                if (!blockersDatabase.blockerDao().existsByUserId(chat.getUserId())) {
                                                    if (followingsDatabase.followingsDao().exists(chat.getUserId()) ||
                                                            !chat.getAccountStatus().equals("private") ||
                                                            (session.isLoggedIn() && session.getUserId().equals(chat.getUserId()))) {
                                                        if (!chat.isDraft()) {
                                                            if (!chat.isReported()) {
                                                                filteredVideos.add(chat);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (!blockersDatabase.blockerDao().existsByUserId(chat.getUserId())) {
                                                    if (!chat.getAccountStatus().equals("private") ||
                                                            (session.isLoggedIn() && session.getUserId().equals(chat.getUserId()))) {
                                                        if (!chat.isDraft()) {
                                                            if (!chat.isReported()) {
                                                                filteredVideos.add(chat);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case "like":
                                            // The thumbnail URL enters the set before any other
                                            // check, so its first occurrence claims it even if
                                            // that item is then filtered out. For example, if the
                                            // first of two items sharing a thumbnail is a draft,
                                            // neither item is kept.
                                            if (set.add(chat.getVideoThumbUrl())) {
                                                if (!blockersDatabase.blockerDao().existsByUserId(chat.getUserId())) {
                                                    if (!chat.isDraft()) {
                                                        if (!chat.isReported()) {
                                                            filteredVideos.add(chat);
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case "draft":
                                            // The draft feed keeps only drafts that are not
                                            // reported, with no blocker check.
                                            if (chat.isDraft()) {
                                                if (!chat.isReported()) {
                                                    filteredVideos.add(chat);
                                                }
                                            }
                                            break;
                                        case "official":
                                            // The official feed checks the blocked-users table by
                                            // blocked id instead of the blockers table, and it
                                            // requires a non-empty official message.
                                            if (!blockedUsersDatabase.blockedUserDao().existsByBlockedId(chat.getUserId())) {
                                                if (!TextUtils.isEmpty(chat.getOfficialMsg())) {
                                                    if (!chat.isReported()) {
                                                        filteredVideos.add(chat);
                                                    }
                                                }
                                            }
                                            break;
                                    }

                                }
                            }
                            return filteredVideos;
                        }
                    }).map(new Function<List<VideoInfo>, LoadResult<Long, VideoInfo>>() {
                        @NonNull
                        @Override
                        public LoadResult<Long, VideoInfo> apply(@NonNull List<VideoInfo> videoInfoList) {
                            // The next key is decided on the server's page, so a page whose items
                            // are all filtered out still goes on to the next one.
                            return buildPage(videoInfoList, page, serverCount[0]);
                        }
                    }).onErrorReturn(LoadResult.Error::new);
        } catch (Exception e) {
            // This only catches failures while the chain is being assembled, before any request
            // runs. The message is printed and an already-completed Error result is returned.
            System.out.println("===== " + e.getMessage());
            return Single.just(new LoadResult.Error<>(e));
        }
    }

    /**
     * Returns the key of the page closest to the anchor. prevKey is always null, so nextKey - 1 is
     * used: a page with nextKey 4 gives 3. The last page has neither key, so it gives null and the
     * refresh begins at page 0.
     */
    @Override
    public Long getRefreshKey(@NonNull PagingState<Long, VideoInfo> s) {
        Integer anchorPosition = s.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }

        LoadResult.Page<Long, VideoInfo> anchorPage = s.closestPageToPosition(anchorPosition);
        if (anchorPage == null) {
            return null;
        }

        Long key = anchorPage.getPrevKey();
        if (key != null) {
            return key + 1;
        }
        key = anchorPage.getNextKey();
        if (key != null) {
            return key - 1;
        }
        return null;
    }


    /**
     * Paging ends only when the server page was empty. For example, page 4 with 10 server items
     * that are all filtered out gives an empty page with next key 5, while 0 server items gives
     * null.
     */
    private LoadResult<Long, VideoInfo> buildPage(List<VideoInfo> data, long page, int serverCount) {
        return new LoadResult.Page<>(data,
                null,
                serverCount == 0 ? null : page + 1);
    }
}
