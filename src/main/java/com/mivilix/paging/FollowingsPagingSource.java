/*
 * Loads the accounts a user follows, page by page for Paging 3. Any followed user found in the
 * local blocked-users table gets the block status "Blocked". No server item is dropped, so a page
 * is empty only when the server returned none, and that ends the list.
 */
package com.mivilix.paging;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource.LoadParams;
import androidx.paging.PagingSource.LoadResult;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.mivilix.following.FollowingInfo;
import com.mivilix.following.FollowingListResponse;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FollowingsPagingSource extends RxPagingSource<Long, FollowingInfo> {
    String token, userId;
    private BlockedUsersDatabase blockedUsersDatabase;

    public FollowingsPagingSource(String t, String u) {
        token = t;
        userId = u;
        blockedUsersDatabase=BlockedUsersDatabase.getInstance();
    }

    @NonNull
    @Override
    public Single<LoadResult<Long, FollowingInfo>> loadSingle(@NonNull LoadParams<Long> params) {
        // A null key is the initial load and begins at page 0.
        long page = params.getKey() != null ? params.getKey() : 0;

        // The request is subscribed on the io scheduler and the mapping, with its table lookups,
        // runs on the main thread. Errors are returned as a LoadResult.Error by onErrorReturn
        // instead of failing the stream.
        return ApiClient.getService()
                .getFollowingByUserId(token, userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<FollowingListResponse, LoadResult<Long, FollowingInfo>>() {
                    @NonNull
                    @Override
                    public LoadResult<Long, FollowingInfo> apply(@NonNull FollowingListResponse response) {
                        List<FollowingInfo> chatLists = new ArrayList<>();

                        if (response.getProductList().size() > 0) {
                            for (int i = 0; i < response.getProductList().size(); i++) {
                                FollowingInfo follower = response.getProductList().get(i);
                                chatLists.add(follower);
                                // The lookup uses the followed user's id, and the mark is set on
                                // the response object itself after it has joined the page list.
                                if (blockedUsersDatabase.blockedUserDao().existsByBlockedId(follower.getFollowingUserId())) {
                                    follower.setBlockStatus("Blocked");
                                }
                            }
                        }
                        // prevKey stays null, so only later pages load. For example, key 0 with
                        // entries gives next key 1, and an empty list gives null.
                        return new LoadResult.Page<>(
                                chatLists,
                                null,
                                chatLists.isEmpty() ? null : page + 1);
                    }
                }).onErrorReturn(LoadResult.Error::new);
    }

    /**
     * Picks the key of the page closest to the anchor. Because prevKey is always null, this is
     * nextKey - 1, so a next key of 5 gives 4. A final page with no keys gives null, which
     * restarts from page 0.
     */
    @Override
    public Long getRefreshKey(@NonNull PagingState<Long, FollowingInfo> s) {
        Integer anchorPosition = s.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }

        LoadResult.Page<Long, FollowingInfo> anchorPage = s.closestPageToPosition(anchorPosition);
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
}
