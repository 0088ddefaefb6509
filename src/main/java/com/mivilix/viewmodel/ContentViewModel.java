package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import c.e.s0;
import c.e.t0;
import c.e.u0;

import com.mivilix.model.content.VideoInfo;
import com.mivilix.paging.ContentPagingSource;

import e.a.a.a.i_2;

import kotlinx.coroutines.CoroutineScope;

public class ContentViewModel extends ViewModel {

    public i_2<u0<VideoInfo>> pages;

    /**
     * Every call replaces pages with a new stream for the given filters. The public field always
     * holds the latest one, and older streams keep their old arguments.
     */
    public i_2<u0<VideoInfo>> fetchPages(String servername, String category,
                                         String order, String userId){
        ContentPagingSource source = new ContentPagingSource(servername, category, order, userId);
        pages = PagingRx.b(new s0<>(
                new t0(20, 2, false, 20, 9980),
                new g.h0.c.a() {
                    @Override
                    public Object invoke() {
                        return source;
                    }
                }));
        // This scope is cancelled when the view model is cleared.
        CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        PagingRx.a(pages, scope);
        return pages;
    }
}
