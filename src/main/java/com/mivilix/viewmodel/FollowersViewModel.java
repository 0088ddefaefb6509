package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import c.e.s0;
import c.e.t0;
import c.e.u0;
import c.e.x0;

import com.mivilix.follower.FollowerInfo;
import com.mivilix.paging.FollowersPagingSource;

import e.a.a.a.i_2;

import kotlinx.coroutines.CoroutineScope;

public class FollowersViewModel extends ViewModel {

    i_2<u0<FollowerInfo>> pages;

    /**
     * The source is created only on the first call. After that the cached stream is returned and
     * new servername or ownerId values are ignored.
     */
    public i_2<u0<FollowerInfo>> fetchPages(String servername, String ownerId){
        if (null == pages) {
            FollowersPagingSource source = new FollowersPagingSource(servername, ownerId);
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
