/*
 * Runs a paged user search by query on a server. Each call builds a fresh stream, so a new query
 * means a new call. The stream is cached in viewModelScope before it is stored and returned.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import com.mivilix.model.user.UserAccount;
import com.mivilix.paging.UserQueryPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class UserSearchViewModel extends ViewModel {

    Flowable<PagingData<UserAccount>> pages;

    public Flowable<PagingData<UserAccount>> fetchPages(String servername, String query){
        pages = PagingRx.getFlowable(new Pager<>(
                new PagingConfig(20, 2, false, 20, 9980),
                new kotlin.jvm.functions.Function0<PagingSource<Long, UserAccount>>() {
                    @Override
                    public PagingSource<Long, UserAccount> invoke() {
                        // The Pager invokes this for each new source, including after an
                        // invalidation, always with this call's server and query.
                        return new UserQueryPagingSource(servername, query);
                    }
                }));
        CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        pages = PagingRx.cachedIn(pages, scope);
        return pages;
    }
}
