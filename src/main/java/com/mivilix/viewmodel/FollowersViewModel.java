/*
 * Supplies a paged RxJava stream of a user's followers on a given server. It is backed by
 * FollowersPagingSource and cached in the ViewModel's scope, so it outlives individual
 * subscribers.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import com.mivilix.follower.FollowerInfo;
import com.mivilix.paging.FollowersPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class FollowersViewModel extends ViewModel {

    Flowable<PagingData<FollowerInfo>> pages;

    /**
     * The stream is built only on the first call. After that the cached stream is returned and
     * new servername or ownerId values are ignored.
     */
    public Flowable<PagingData<FollowerInfo>> fetchPages(String servername, String ownerId){
        if (null == pages) {
            // The factory captures the first call's arguments, and each source the Pager requests
            // after an invalidation is created with them.
            pages = PagingRx.getFlowable(new Pager<>(
                new PagingConfig(20, 2, false, 20, 9980),
                new kotlin.jvm.functions.Function0<PagingSource<Long, FollowerInfo>>() {
                    @Override
                    public PagingSource<Long, FollowerInfo> invoke() {
                        return new FollowersPagingSource(servername, ownerId);
                    }
                }));
            CoroutineScope scope = ViewModelKt.getViewModelScope(this);
            // Later calls return the cached stream stored here; the uncached Flowable is not kept.
            pages = PagingRx.cachedIn(pages, scope);
        }
        return pages;
    }
}
