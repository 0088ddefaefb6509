/*
 * Loads the user's blocked-user list page by page for Paging 3. Each key is a page number sent to
 * the API with the token and user id, and the response's items become one page. Paging moves
 * forward only and stops at the first empty page.
 */
package com.mivilix.paging;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource.LoadParams;
import androidx.paging.PagingSource.LoadResult;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.mivilix.model.blocked.BlockedUser;
import com.mivilix.model.blocked.BlockedUsersResponse;
import com.mivilix.retrofit.ApiClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class BlockedUsersPagingSource extends RxPagingSource<Long, BlockedUser> {
    String token,userId;

    public BlockedUsersPagingSource(String t,String u) {
        token=t;
        userId=u;
    }

    @NonNull
    @Override
    public Single<LoadResult<Long, BlockedUser>> loadSingle(@NonNull LoadParams<Long> params) {
        // A null key marks the first load, which starts at page 0.
        long page = params.getKey() != null ? params.getKey() : 0;

        // The request runs on the io scheduler and the mapping on the main thread. Any failure
        // becomes a LoadResult.Error through onErrorReturn instead of an error signal, so Paging
        // reports it as a load error.
        return ApiClient.getService()
                .getBlockUserByUserId(token,userId,page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BlockedUsersResponse, LoadResult<Long, BlockedUser>>() {
                    @NonNull
                    @Override
                    public LoadResult<Long, BlockedUser> apply(@NonNull BlockedUsersResponse response) {
                        // prevKey is null, so no earlier pages are ever loaded. Key 3 with items
                        // gives next key 4, and an empty page gives null, which ends the list.
                        return new LoadResult.Page<>(
                                response.getProducts(),
                                null,
                                response.getProducts().isEmpty() ? null : page + 1);
                    }
                }).onErrorReturn(LoadResult.Error::new);
    }

    /**
     * Returns the key of the page closest to the last viewed position, so a refresh reloads around
     * it. Since prevKey is always null, nextKey - 1 is used: a page with nextKey 3 gives 2. The
     * last page has neither key, so it gives null and the refresh restarts at page 0.
     */
    @Override
    public Long getRefreshKey(@NonNull PagingState<Long, BlockedUser> s) {
        Integer anchorPosition = s.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }

        LoadResult.Page<Long, BlockedUser> anchorPage = s.closestPageToPosition(anchorPosition);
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
