// Stand-in for androidx.paging.PagingDataAdapter of paging-runtime, which is not
// served here. It presents PagingData through paging-common's PagingDataPresenter: pages, load
// states, retry and refresh are the library's own; this class only turns the presenter's events
// into RecyclerView notifications (on the main thread) and runs the collection in a scope bound to
// the given Lifecycle, as lifecycle.coroutineScope does.
package androidx.paging;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/**
 * Unlike paging-runtime's PagingDataAdapter, this stub lets setHasStableIds(true) through instead
 * of throwing, and does not hold state restoration back until the first data arrives.
 */
public abstract class PagingDataAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final Map<Lifecycle, CoroutineScope> SCOPES = new WeakHashMap<>();

    private final DiffUtil.ItemCallback<T> diffCallback;
    private final ListUpdateCallback updateCallback = new AdapterListUpdateCallback(this);
    private final AtomicInteger submitDataId = new AtomicInteger(0);
    private final PagingDataPresenter<T> presenter;

    // Load states that arrive while getItem runs (its hint can start a load at once) are handed to
    // the listeners on the next main-loop turn, as the library does: a listener that notifies an
    // adapter must not do so while the RecyclerView binds a row. That turn hands on the states as
    // they are then, so a state that came directly in between is not undone by an older one.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Function1<CombinedLoadStates, Unit>> loadStateListeners = new CopyOnWriteArrayList<>();
    private boolean inGetItem;
    private final Runnable dispatchPendingLoadStates = this::dispatchCurrentLoadStates;
    private final Function1<CombinedLoadStates, Unit> presenterListener = loadStates -> {
        if (inGetItem) {
            mainHandler.removeCallbacks(dispatchPendingLoadStates);
            mainHandler.post(dispatchPendingLoadStates);
        } else {
            dispatchLoadStates(loadStates);
        }
        return Unit.INSTANCE;
    };

    public PagingDataAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        this.diffCallback = diffCallback;
        this.presenter = new PagingDataPresenter<T>(Dispatchers.getMain(), null) {
            @Override
            public Object presentPagingDataEvent(PagingDataEvent<T> event, Continuation<Unit> continuation) {
                present(event);
                return Unit.INSTANCE;
            }
        };
    }

    /**
     * Presents pagingData in place of the current data; the collection runs until the lifecycle is
     * destroyed or newer data is submitted. The last call wins.
     */
    public void submitData(@NonNull Lifecycle lifecycle, @NonNull final PagingData<T> pagingData) {
        final int id = submitDataId.incrementAndGet();
        BuildersKt.launch(scopeOf(lifecycle), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> submitDataId.get() == id
                        ? presenter.collectFrom(pagingData, (Continuation) continuation)
                        : Unit.INSTANCE);
    }

    /** Retries the loads that failed, if any. */
    public void retry() {
        presenter.retry();
    }

    /** Reloads the data from a new PagingSource. */
    public void refresh() {
        presenter.refresh();
    }

    /** The item at position, or null for a placeholder; also tells the pager which item is in view. */
    @Nullable
    protected T getItem(int position) {
        inGetItem = true;
        try {
            return presenter.get(position);
        } finally {
            inGetItem = false;
        }
    }

    /** The item at index, or null for a placeholder, without telling the pager. */
    @Nullable
    public T peek(int index) {
        return presenter.peek(index);
    }

    /** A copy of the presented items. */
    @NonNull
    public ItemSnapshotList<T> snapshot() {
        return presenter.snapshot();
    }

    @Override
    public int getItemCount() {
        return presenter.getSize();
    }

    /** listener gets the current load states at once (if any) and then every change. */
    public void addLoadStateListener(@NonNull Function1<CombinedLoadStates, Unit> listener) {
        loadStateListeners.add(listener);
        if (loadStateListeners.size() == 1) {
            presenter.addLoadStateListener(presenterListener);
        } else if (presenter.getLoadStateFlow().getValue() != null) {
            listener.invoke(presenter.getLoadStateFlow().getValue());
        }
    }

    public void removeLoadStateListener(@NonNull Function1<CombinedLoadStates, Unit> listener) {
        loadStateListeners.remove(listener);
        if (loadStateListeners.isEmpty()) {
            presenter.removeLoadStateListener(presenterListener);
        }
    }

    private void dispatchCurrentLoadStates() {
        dispatchLoadStates(presenter.getLoadStateFlow().getValue());
    }

    private void dispatchLoadStates(CombinedLoadStates loadStates) {
        if (loadStates == null) return;
        for (Function1<CombinedLoadStates, Unit> listener : loadStateListeners) {
            listener.invoke(loadStates);
        }
    }

    public void addOnPagesUpdatedListener(@NonNull Function0<Unit> listener) {
        presenter.addOnPagesUpdatedListener(listener);
    }

    public void removeOnPagesUpdatedListener(@NonNull Function0<Unit> listener) {
        presenter.removeOnPagesUpdatedListener(listener);
    }

    /** This adapter followed by footer, which shows the append load state. */
    @NonNull
    public ConcatAdapter withLoadStateFooter(@NonNull final LoadStateAdapter<?> footer) {
        addLoadStateListener(loadStates -> {
            footer.setLoadState(loadStates.getAppend());
            return Unit.INSTANCE;
        });
        return new ConcatAdapter(this, footer);
    }

    // Turns one presenter event into RecyclerView notifications. It runs on the main thread right
    // after the presenter changed its list, so the counts the RecyclerView sees always match.
    private void present(PagingDataEvent<T> event) {
        if (event instanceof PagingDataEvent.Refresh) {
            final PlaceholderPaddedList<T> oldList = ((PagingDataEvent.Refresh<T>) event).getPreviousList();
            final PlaceholderPaddedList<T> newList = ((PagingDataEvent.Refresh<T>) event).getNewList();
            if (oldList.getSize() == 0) {
                if (newList.getSize() > 0) updateCallback.onInserted(0, newList.getSize());
            } else if (newList.getSize() == 0) {
                updateCallback.onRemoved(0, oldList.getSize());
            } else {
                // The diff is computed here on the main thread; paging-runtime computes it on a
                // background dispatcher and only dispatches the updates on the main thread.
                DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldList.getSize();
                    }

                    @Override
                    public int getNewListSize() {
                        return newList.getSize();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldPosition, int newPosition) {
                        T a = itemAt(oldList, oldPosition), b = itemAt(newList, newPosition);
                        return a == null || b == null ? a == b : diffCallback.areItemsTheSame(a, b);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldPosition, int newPosition) {
                        T a = itemAt(oldList, oldPosition), b = itemAt(newList, newPosition);
                        return a == null || b == null ? a == b : diffCallback.areContentsTheSame(a, b);
                    }

                    @Override
                    public Object getChangePayload(int oldPosition, int newPosition) {
                        T a = itemAt(oldList, oldPosition), b = itemAt(newList, newPosition);
                        return a == null || b == null ? null : diffCallback.getChangePayload(a, b);
                    }
                }, true).dispatchUpdatesTo(updateCallback);
            }
        } else if (event instanceof PagingDataEvent.Prepend) {
            // [old placeholders][data] -> [new placeholders][inserted][data]
            PagingDataEvent.Prepend<T> e = (PagingDataEvent.Prepend<T>) event;
            int inserted = e.getInserted().size();
            int changed = Math.min(e.getOldPlaceholdersBefore(), inserted);
            if (changed > 0) updateCallback.onChanged(e.getOldPlaceholdersBefore() - changed, changed, null);
            resize(0, e.getNewPlaceholdersBefore() + inserted - e.getOldPlaceholdersBefore());
        } else if (event instanceof PagingDataEvent.Append) {
            // [data][old placeholders] -> [data][inserted][new placeholders]
            PagingDataEvent.Append<T> e = (PagingDataEvent.Append<T>) event;
            int inserted = e.getInserted().size();
            int changed = Math.min(e.getOldPlaceholdersAfter(), inserted);
            if (changed > 0) updateCallback.onChanged(e.getStartIndex(), changed, null);
            resize(e.getStartIndex() + changed, inserted + e.getNewPlaceholdersAfter() - e.getOldPlaceholdersAfter());
        } else if (event instanceof PagingDataEvent.DropPrepend) {
            // [old placeholders][dropped][data] -> [new placeholders][data]
            PagingDataEvent.DropPrepend<T> e = (PagingDataEvent.DropPrepend<T>) event;
            int before = e.getOldPlaceholdersBefore() + e.getDropCount();
            int changed = Math.min(e.getDropCount(), e.getNewPlaceholdersBefore());
            if (changed > 0) updateCallback.onChanged(before - changed, changed, null);
            resize(0, e.getNewPlaceholdersBefore() - before);
        } else if (event instanceof PagingDataEvent.DropAppend) {
            // [data][dropped][old placeholders] -> [data][new placeholders]
            PagingDataEvent.DropAppend<T> e = (PagingDataEvent.DropAppend<T>) event;
            int changed = Math.min(e.getDropCount(), e.getNewPlaceholdersAfter());
            if (changed > 0) updateCallback.onChanged(e.getStartIndex(), changed, null);
            resize(e.getStartIndex() + changed, e.getNewPlaceholdersAfter() - e.getDropCount() - e.getOldPlaceholdersAfter());
        }
    }

    private void resize(int position, int delta) {
        if (delta > 0) updateCallback.onInserted(position, delta);
        else if (delta < 0) updateCallback.onRemoved(position, -delta);
    }

    // The item at a position of the padded list, null on a placeholder.
    private static <T> T itemAt(PlaceholderPaddedList<T> list, int position) {
        int index = position - list.getPlaceholdersBefore();
        return index < 0 || index >= list.getDataCount() ? null : list.getItem(index);
    }

    // One scope per lifecycle, on the main thread, cancelled when the lifecycle is destroyed.
    private static CoroutineScope scopeOf(Lifecycle lifecycle) {
        synchronized (SCOPES) {
            CoroutineScope scope = SCOPES.get(lifecycle);
            if (scope == null) {
                final CoroutineScope created = CoroutineScopeKt.CoroutineScope(
                        SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain().getImmediate()));
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    CoroutineScopeKt.cancel(created, null);
                } else {
                    lifecycle.addObserver(new LifecycleEventObserver() {
                        @Override
                        public void onStateChanged(@NonNull androidx.lifecycle.LifecycleOwner source, @NonNull Lifecycle.Event e) {
                            if (source.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                                source.getLifecycle().removeObserver(this);
                                CoroutineScopeKt.cancel(created, null);
                            }
                        }
                    });
                }
                SCOPES.put(lifecycle, created);
                scope = created;
            }
            return scope;
        }
    }
}
