/*
 * Builds a new paged stream of video items for the given type, server, category and user on every
 * call, replacing the public pages field. A caller that wants a changed filter simply calls
 * fetchPages again.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;

import com.mivilix.model.content.VideoInfo;
import com.mivilix.paging.ContentPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class ContentViewModel extends ViewModel {

    public Flowable<PagingData<VideoInfo>> pages;

    public Flowable<PagingData<VideoInfo>> fetchPages(String type, String servername,
                                         String category, String userId){
        // Paging settings match the other lists: pages of 20, a 2-item prefetch, no placeholders,
        // a first load of 20 and a cap of 9980 items.
        pages = PagingRx.getFlowable(new Pager<>(
                new PagingConfig(20, 2, false, 20, 9980),
                new kotlin.jvm.functions.Function0() {
                    @Override
                    public Object invoke() {
                        return new ContentPagingSource(type, servername, category, userId);
                    }
                }));
        CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        pages = PagingRx.cachedIn(pages, scope);
        return pages;
    }
}
