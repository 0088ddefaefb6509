/*
 * Loads the comments written by a user, page by page for Paging 3. The page number, token and user
 * id go to the API, and the response's items form the page unchanged. Paging only moves forward
 * and ends when a page comes back empty.
 */
package com.mivilix.paging;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource.LoadParams;
import androidx.paging.PagingSource.LoadResult;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.mivilix.model.comment.CommentsResponse;
import com.mivilix.model.comment.VideoComment;
import com.mivilix.retrofit.ApiClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CommentsByUserPagingSource extends RxPagingSource<Long, VideoComment> {
    String token, userId;

    public CommentsByUserPagingSource(String t, String u) {
        token = t;
        userId = u;
    }

    @NonNull
    @Override
    public Single<LoadResult<Long, VideoComment>> loadSingle(@NonNull LoadParams<Long> params) {
        // A null key means the initial load, which begins at page 0.
        long page = params.getKey() != null ? params.getKey() : 0;

        // The request is subscribed on the io scheduler and mapped on the main thread. A network
        // or mapping failure is turned into a LoadResult.Error by onErrorReturn, so Paging shows
        // it as a failed load.
        return ApiClient.getService()
                .getCommentsByUserId(token, userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<CommentsResponse, LoadResult<Long, VideoComment>>() {
                    @NonNull
                    @Override
                    public LoadResult<Long, VideoComment> apply(@NonNull CommentsResponse response) {
                        // There is no previous key, so loading only goes forward. For example, key
                        // 5 with comments yields next key 6, while an empty list yields null and
                        // stops paging.
                        return new LoadResult.Page<>(
                                response.getProducts(),
                                null,
                                response.getProducts().isEmpty() ? null : page + 1);
                    }
                }).onErrorReturn(LoadResult.Error::new);
    }

    /**
     * Gives the key of the page nearest the anchor position. With prevKey always null, the answer
     * is nextKey - 1, so a page whose next key is 2 gives 1. The final page has no keys, so null
     * is returned and the refresh starts from page 0.
     */
    @Override
    public Long getRefreshKey(@NonNull PagingState<Long, VideoComment> s) {
        Integer anchorPosition = s.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }

        LoadResult.Page<Long, VideoComment> anchorPage = s.closestPageToPosition(anchorPosition);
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
