package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import c.e.s0;
import c.e.t0;
import c.e.u0;
import c.e.x0;

import com.mivilix.model.user.UserAccount;
import com.mivilix.paging.UserQueryPagingSource;

import e.a.a.a.i_2;

import kotlinx.coroutines.CoroutineScope;

public class UserSearchViewModel extends ViewModel {

    i_2<u0<UserAccount>> pages;

    /**
     * Every call builds a new stream for the query and replaces pages. Callers must subscribe to
     * the returned value.
     */
    public i_2<u0<UserAccount>> fetchPages(String servername, String query){
        UserQueryPagingSource source = new UserQueryPagingSource(servername, query);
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
        return pages;
    }
}
