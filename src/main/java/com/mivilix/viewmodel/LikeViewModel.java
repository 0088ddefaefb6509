/*
 * Creates, once per ViewModel, a paged stream of likes for a user on a server. Later calls skip
 * the build and return the stored stream.
 */
package com.mivilix.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.rxjava3.PagingRx;

import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingSource;

import com.mivilix.likes.LikeInfo;
import com.mivilix.paging.LikesPagingSource;

import io.reactivex.rxjava3.core.Flowable;

import kotlinx.coroutines.CoroutineScope;

public class LikeViewModel extends ViewModel {

    Flowable<PagingData<LikeInfo>> pages;

    public Flowable<PagingData<LikeInfo>> fetchPages(String servername, String userId){
        if (null == pages) {
            // Each time the Pager needs a source, it calls this factory and gets a new
            // LikesPagingSource with the captured server and user id. Loading runs in pages of 20,
            // up to 9980 items.
            pages = PagingRx.getFlowable(new Pager<>(
                    new PagingConfig(20, 2, false, 20, 9980),
                    new kotlin.jvm.functions.Function0<PagingSource<Long, LikeInfo>>() {
                        @Override
                        public PagingSource<Long, LikeInfo> invoke() {
                            return new LikesPagingSource(servername, userId);
                        }
                    }));
            CoroutineScope scope = ViewModelKt.getViewModelScope(this);
            pages = PagingRx.cachedIn(pages, scope);
        }
        return pages;
    }
}
