/*
 * Exposes a paged RxJava stream of follow requests for a user on a server. It is constructed only
 * while pages is null and shared unchanged by every later call.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import com.mivilix.followrequest.FollowRequestInfo;
import com.mivilix.paging.RequestsByUserPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class RequestsByUserViewModel extends ViewModel {

    Flowable<PagingData<FollowRequestInfo>> pages;

    public Flowable<PagingData<FollowRequestInfo>> fetchPages(String servername, String userId){
        if (null == pages) {
            // Pages of 20, a prefetch of 2, no placeholders, an initial load of 20 and at most
            // 9980 items. The factory returns a RequestsByUserPagingSource for the captured
            // arguments whenever a source is needed.
            pages = PagingRx.getFlowable(new Pager<>(
                    new PagingConfig(20, 2, false, 20, 9980),
                    new kotlin.jvm.functions.Function0<PagingSource<Long, FollowRequestInfo>>() {
                        @Override
                        public PagingSource<Long, FollowRequestInfo> invoke() {
                            return new RequestsByUserPagingSource(servername, userId);
                        }
                    }));
            CoroutineScope scope = ViewModelKt.getViewModelScope(this);
            pages = PagingRx.cachedIn(pages, scope);
        }
        return pages;
    }
}
