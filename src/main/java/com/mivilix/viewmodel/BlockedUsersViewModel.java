/*
 * Builds, on the first call only, a paged RxJava stream of blocked users for one server and token.
 * Every later call returns that same stream, whatever arguments it passes.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import com.mivilix.model.blocked.BlockedUser;
import com.mivilix.paging.BlockedUsersPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class BlockedUsersViewModel extends ViewModel {

    Flowable<PagingData<BlockedUser>> pages;

    public Flowable<PagingData<BlockedUser>> fetchPages(String servername, String token){
        if (null == pages) {
            // Pages of 20, a prefetch of 2 items, no placeholders, a first load of 20 and at most
            // 9980 items held. The factory makes a fresh source each time the Pager needs one.
            pages = PagingRx.getFlowable(new Pager<>(
                    new PagingConfig(20, 2, false, 20, 9980),
                    new kotlin.jvm.functions.Function0<PagingSource<Long, BlockedUser>>() {
                        @Override
                        public PagingSource<Long, BlockedUser> invoke() {
                            return new BlockedUsersPagingSource(servername, token);
                        }
                    }));
            CoroutineScope scope = ViewModelKt.getViewModelScope(this);
            pages = PagingRx.cachedIn(pages, scope);
        }
        return pages;
    }
}
