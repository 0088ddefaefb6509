// Stand-in for androidx.paging:paging-rxjava3's PagingRx (not served here): turns a Pager's
// Flow into an RxJava 3 Flowable and caches a stream in a scope, through paging-common and
// kotlinx-coroutines-rx3 / -reactive.
package androidx.paging.rxjava3;

import androidx.paging.CachedPagingDataKt;
import androidx.paging.Pager;
import androidx.paging.PagingData;

import io.reactivex.rxjava3.core.Flowable;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.reactive.ReactiveFlowKt;
import kotlinx.coroutines.rx3.RxConvertKt;

public final class PagingRx {

    private PagingRx() {
    }

    public static <Key, Value> Flowable<PagingData<Value>> getFlowable(Pager<Key, Value> pager) {
        return RxConvertKt.asFlowable(pager.getFlow(), EmptyCoroutineContext.INSTANCE);
    }

    // The returned stream shares one paging run, kept alive until the scope is cancelled.
    public static <T> Flowable<PagingData<T>> cachedIn(Flowable<PagingData<T>> flowable,
                                                       CoroutineScope scope) {
        return RxConvertKt.asFlowable(
                CachedPagingDataKt.cachedIn(ReactiveFlowKt.asFlow(flowable), scope),
                EmptyCoroutineContext.INSTANCE);
    }
}
