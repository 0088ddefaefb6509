/*
 * Loads the likes list for a user, page by page for Paging 3. The page number goes to the API with
 * the token and user id, and the response's list becomes the page as it is. Paging runs forward
 * and stops at the first empty page.
 */
package com.mivilix.paging;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource.LoadParams;
import androidx.paging.PagingSource.LoadResult;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.mivilix.likes.LikeInfo;
import com.mivilix.likes.LikeListResponse;
import com.mivilix.retrofit.ApiClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class LikesPagingSource extends RxPagingSource<Long, LikeInfo> {
    String token, userId;

    public LikesPagingSource(String t, String u) {
        token = t;
        userId = u;
    }

    @NonNull
    @Override
    public Single<LoadResult<Long, LikeInfo>> loadSingle(@NonNull LoadParams<Long> params) {
        // A null key means the first request, which asks for page 0.
        long page = params.getKey() != null ? params.getKey() : 0;

        // The call runs on the io scheduler and is mapped on the main thread. Failures are turned
        // into a LoadResult.Error by onErrorReturn, so Paging can report them.
        return ApiClient.getService()
                .getLikesByUserId(token, userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<LikeListResponse, LoadResult<Long, LikeInfo>>() {
                    @NonNull
                    @Override
                    public LoadResult<Long, LikeInfo> apply(@NonNull LikeListResponse response) {
                        // With no previous key, only later pages are fetched. For example, key 1
                        // with likes gives next key 2, while an empty list gives null and ends
                        // paging.
                        return new LoadResult.Page<>(
                                response.getProductList(),
                                null,
                                response.getProductList().isEmpty() ? null : page + 1);
                    }
                }).onErrorReturn(LoadResult.Error::new);
    }

    /**
     * Gives the key of the page nearest the anchor. Since prevKey is always null, nextKey - 1 is
     * used, so a next key of 6 gives 5. A last page with no keys returns null, and the refresh
     * starts from page 0.
     */
    @Override
    public Long getRefreshKey(@NonNull PagingState<Long, LikeInfo> s) {
        Integer anchorPosition = s.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }

        LoadResult.Page<Long, LikeInfo> anchorPage = s.closestPageToPosition(anchorPosition);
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
