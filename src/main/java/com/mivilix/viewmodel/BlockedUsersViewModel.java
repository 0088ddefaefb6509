package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import c.e.s0;
import c.e.t0;
import c.e.u0;
import c.e.x0;

import com.mivilix.model.blocked.BlockedUser;
import com.mivilix.paging.BlockedUsersPagingSource;

import e.a.a.a.i_2;

import kotlinx.coroutines.CoroutineScope;

public class BlockedUsersViewModel extends ViewModel {

    i_2<u0<BlockedUser>> pages;

    /**
     * Only the first call builds the stream. Later calls return that first stream, so new
     * servername or token values have no effect.
     */
    public i_2<u0<BlockedUser>> fetchPages(String servername, String token){
        BlockedUsersPagingSource source = new BlockedUsersPagingSource(servername, token);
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
