/*
 * Pages through music items that match a keyword on a server. Every call builds and caches a
 * brand-new stream and overwrites the field. A changed keyword takes effect by calling fetchPages
 * again and subscribing to the returned Flowable.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import com.mivilix.model.music.MusicItem;
import com.mivilix.paging.MusicListPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class MusicViewModel extends ViewModel {

    Flowable<PagingData<MusicItem>> pages;

    public Flowable<PagingData<MusicItem>> fetchPages(String servername, String keyword){
        pages = PagingRx.getFlowable(new Pager<>(
                new PagingConfig(20, 2, false, 20, 9980),
                new kotlin.jvm.functions.Function0<PagingSource<Long, MusicItem>>() {
                    @Override
                    public PagingSource<Long, MusicItem> invoke() {
                        return new MusicListPagingSource(servername, keyword);
                    }
                }));
        CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        // The cache is tied to viewModelScope, so loaded pages are kept for resubscribers until
        // the ViewModel is cleared.
        pages = PagingRx.cachedIn(pages, scope);
        return pages;
    }
}
