// Stand-in for androidx.paging:paging-rxjava3's RxPagingSource (not served here): a PagingSource
// whose pages come from an RxJava 3 Single, handed on to paging-common through
// kotlinx-coroutines-rx3.
package androidx.paging.rxjava3;

import androidx.paging.PagingSource;

import io.reactivex.rxjava3.core.Single;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.rx3.RxAwaitKt;

public abstract class RxPagingSource<Key, Value> extends PagingSource<Key, Value> {

    public abstract Single<LoadResult<Key, Value>> loadSingle(LoadParams<Key> params);

    // The suspending load waits for the Single's one result.
    @Override
    public final Object load(LoadParams<Key> params,
                             Continuation<? super LoadResult<Key, Value>> continuation) {
        return RxAwaitKt.await(loadSingle(params), continuation);
    }
}
