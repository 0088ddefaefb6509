// Stand-in for androidx.paging.LoadStateAdapter of paging-runtime, which is not
// served here: a RecyclerView adapter with one row while its LoadState is Loading or Error and none
// otherwise; PagingDataAdapter.withLoadStateFooter feeds it the append state.
package androidx.paging;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadStateAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private LoadState loadState = new LoadState.NotLoading(false);

    @NonNull
    public LoadState getLoadState() {
        return loadState;
    }

    /** Shows, updates or removes the row when the state changes. */
    public void setLoadState(@NonNull LoadState loadState) {
        if (!this.loadState.equals(loadState)) {
            boolean oldItem = displayLoadStateAsItem(this.loadState);
            boolean newItem = displayLoadStateAsItem(loadState);
            this.loadState = loadState;
            if (oldItem && !newItem) {
                notifyItemRemoved(0);
            } else if (newItem && !oldItem) {
                notifyItemInserted(0);
            } else if (oldItem && newItem) {
                notifyItemChanged(0);
            }
        }
    }

    @NonNull
    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, loadState);
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, loadState);
    }

    @Override
    public final int getItemViewType(int position) {
        return getStateViewType(loadState);
    }

    @Override
    public final int getItemCount() {
        return displayLoadStateAsItem(loadState) ? 1 : 0;
    }

    @NonNull
    public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, @NonNull LoadState loadState);

    public abstract void onBindViewHolder(@NonNull VH holder, @NonNull LoadState loadState);

    public int getStateViewType(@NonNull LoadState loadState) {
        return 0;
    }

    public boolean displayLoadStateAsItem(@NonNull LoadState loadState) {
        return loadState instanceof LoadState.Loading || loadState instanceof LoadState.Error;
    }
}
