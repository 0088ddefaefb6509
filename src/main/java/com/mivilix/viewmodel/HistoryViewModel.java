package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import c.e.s0;
import c.e.t0;
import c.e.u0;
import c.e.x0;

import com.mivilix.followrequest.FollowRequestInfo;
import com.mivilix.paging.RequestsByUserPagingSource;

import e.a.a.a.i_2;

import kotlinx.coroutines.CoroutineScope;

public class HistoryViewModel extends ViewModel {

    i_2<u0<FollowRequestInfo>> pages;

    /**
     * Only the first call builds the stream. Later calls return that first stream, so a different
     * servername or userId has no effect on results.
     */
    public i_2<u0<FollowRequestInfo>> fetchPages(String servername, String userId){
        RequestsByUserPagingSource source = new RequestsByUserPagingSource(servername, userId);
        if (null == pages) {
            pages = PagingRx.b(new s0<>(
                    new t0(20, 2, false, 20, 9980),
                    new g.h0.c.a<x0>() {
                        @Override
                        public x0 invoke() {
                            return source;
                        }
                    }));
            // This scope is cancelled when the view model is cleared.
            CoroutineScope scope = ViewModelKt.getViewModelScope(this);
            PagingRx.a(pages, scope);
        }
        return pages;
    }
}
