/*
 * Returns a paged stream of the accounts a given follower follows on a server. It is created only
 * while pages is still null and reused after that.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import com.mivilix.following.FollowingInfo;
import com.mivilix.paging.FollowingsPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class FollowingViewModel extends ViewModel {

    Flowable<PagingData<FollowingInfo>> pages;

    public Flowable<PagingData<FollowingInfo>> fetchPages(String servername, String followerId){
        if (null == pages) {
            // Pages of 20 items, a prefetch distance of 2, no placeholders, an initial load of 20
            // and a 9980-item cap. Each new source is a FollowingsPagingSource built with the
            // first call's ids.
            pages = PagingRx.getFlowable(new Pager<>(
                    new PagingConfig(20, 2, false, 20, 9980),
                    new kotlin.jvm.functions.Function0<PagingSource<Long, FollowingInfo>>() {
                        @Override
                        public PagingSource<Long, FollowingInfo> invoke() {
                            return new FollowingsPagingSource(servername, followerId);
                        }
                    }));
            CoroutineScope scope = ViewModelKt.getViewModelScope(this);
            pages = PagingRx.cachedIn(pages, scope);
        }
        return pages;
    }
}
