/*
 * Pages through comments for a server and a video id. The stream is created once per ViewModel,
 * and the null check makes later calls return it even when they pass a different video id.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import com.mivilix.model.comment.VideoComment;
import com.mivilix.paging.CommentsByUserPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class CommentsByUserViewModel extends ViewModel {

    Flowable<PagingData<VideoComment>> pages;

    public Flowable<PagingData<VideoComment>> fetchPages(String servername, String videoId){
        if (null == pages) {
            pages = PagingRx.getFlowable(new Pager<>(
                    new PagingConfig(20, 2, false, 20, 9980),
                    new kotlin.jvm.functions.Function0<PagingSource<Long, VideoComment>>() {
                        @Override
                        public PagingSource<Long, VideoComment> invoke() {
                            return new CommentsByUserPagingSource(servername, videoId);
                        }
                    }));
            CoroutineScope scope = ViewModelKt.getViewModelScope(this);
            // Caching in viewModelScope lets a new subscriber, such as a recreated screen, receive
            // the already loaded pages instead of starting a fresh load, until the ViewModel is
            // cleared.
            pages = PagingRx.cachedIn(pages, scope);
        }
        return pages;
    }
}
