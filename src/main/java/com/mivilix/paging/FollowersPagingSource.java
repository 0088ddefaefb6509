/*
 * Loads a user's followers page by page for Paging 3 and marks each follower found in the local
 * blocked-users table with the block status "Blocked". Every server item is kept, so a page is
 * empty only when the server's page is, and that empty page ends the list.
 */
package com.mivilix.paging;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource.LoadParams;
import androidx.paging.PagingSource.LoadResult;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.mivilix.follower.FollowerInfo;
import com.mivilix.follower.FollowerListResponse;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FollowersPagingSource extends RxPagingSource<Long, FollowerInfo> {
    String token, userId;
    private final BlockedUsersDatabase blockedUsersDatabase;

    public FollowersPagingSource(String t, String u) {
        token = t;
        userId = u;
        blockedUsersDatabase = BlockedUsersDatabase.getInstance();
    }

    @NonNull
    @Override
    public Single<LoadResult<Long, FollowerInfo>> loadSingle(@NonNull LoadParams<Long> params) {
        // A null key is the first load, which uses page 0.
        long page = params.getKey() != null ? params.getKey() : 0;

        // The request runs on the io scheduler, and the mapping, including the table lookups, runs
        // on the main thread. Any failure becomes a LoadResult.Error through onErrorReturn.
        return ApiClient.getService()
                .getFollowerByUserId(token, userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<FollowerListResponse, LoadResult<Long, FollowerInfo>>() {
                    @NonNull
                    @Override
                    public LoadResult<Long, FollowerInfo> apply(@NonNull FollowerListResponse response) {
                        List<FollowerInfo> chatLists = new ArrayList<>();

                        if (response.getProductList().size() > 0) {
                            for (int i = 0; i < response.getProductList().size(); i++) {
                                FollowerInfo follower = response.getProductList().get(i);
                                chatLists.add(follower);
                                // The follower object from the response is changed in place after
                                // it has been added to the page list, so the mark appears in the
                                // shown item.
                                if (blockedUsersDatabase.blockedUserDao().existsByBlockedId(follower.getFollowerUserId())) {
                                    follower.setBlockStatus("Blocked");
                                }
                            }
                        }
                        // There is no previous key, so paging only moves forward. For example, key
                        // 2 with followers gives next key 3.
                        return new LoadResult.Page<>(
                                chatLists,
                                null,
                                chatLists.isEmpty() ? null : page + 1);
                    }
                }).onErrorReturn(LoadResult.Error::new);
    }

    /**
     * Returns the key of the page nearest the anchor. This is nextKey - 1, because prevKey is
     * always null: a next key of 3 gives 2. The last page has neither key, so it gives null and
     * the refresh starts at page 0.
     */
    @Override
    public Long getRefreshKey(@NonNull PagingState<Long, FollowerInfo> s) {
        Integer anchorPosition = s.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }

        LoadResult.Page<Long, FollowerInfo> anchorPage = s.closestPageToPosition(anchorPosition);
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
