/*
 * Loads the music list page by page for Paging 3. Each page number is sent with the token and user
 * id, and the returned items form the page without any filtering. Loading only moves forward and
 * ends when a page comes back empty.
 */
package com.mivilix.paging;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource.LoadParams;
import androidx.paging.PagingSource.LoadResult;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.mivilix.model.music.MusicItem;
import com.mivilix.model.music.MusicListResponse;
import com.mivilix.retrofit.ApiClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MusicListPagingSource extends RxPagingSource<Long, MusicItem> {
    String token, userId;

    public MusicListPagingSource(String t, String u) {
        token = t;
        userId = u;
    }

    @NonNull
    @Override
    public Single<LoadResult<Long, MusicItem>> loadSingle(@NonNull LoadParams<Long> params) {
        // A null key is the initial load, which asks for page 0.
        long page = params.getKey() != null ? params.getKey() : 0;

        // The request is subscribed on the io scheduler and the mapping runs on the main thread.
        // onErrorReturn converts any failure into a LoadResult.Error instead of an error signal.
        return ApiClient.getService()
                .getMusicListByPage(token, userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<MusicListResponse, LoadResult<Long, MusicItem>>() {
                    @NonNull
                    @Override
                    public LoadResult<Long, MusicItem> apply(@NonNull MusicListResponse response) {
                        // prevKey is null, so earlier pages are never requested. For example, key
                        // 4 with tracks gives next key 5, and an empty list gives null, which
                        // stops loading.
                        return new LoadResult.Page<>(
                                response.getProduct(),
                                null,
                                response.getProduct().isEmpty() ? null : page + 1);
                    }
                }).onErrorReturn(LoadResult.Error::new);
    }

    /**
     * Returns the key of the page closest to the anchor. prevKey is always null, so the result is
     * nextKey - 1: a next key of 1 gives 0. A final page with neither key gives null, so the
     * refresh begins again at page 0.
     */
    @Override
    public Long getRefreshKey(@NonNull PagingState<Long, MusicItem> s) {
        Integer anchorPosition = s.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }

        LoadResult.Page<Long, MusicItem> anchorPage = s.closestPageToPosition(anchorPosition);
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
