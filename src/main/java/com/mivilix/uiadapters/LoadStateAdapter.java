/*
 * Backs a Paging footer that shows a progress bar while a page loads, and an error message with a
 * retry button when a load fails. The listener given to the constructor is attached to the retry
 * button of every holder this adapter creates. Each bind sets the visibility of all three views
 * from the current LoadState.
 */
package com.mivilix.uiadapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.LoadState;

import com.mivilix.R;
import com.mivilix.databinding.ErrorViewBinding;

public class LoadStateAdapter extends androidx.paging.LoadStateAdapter<LoadStateAdapter.LoadStateViewHolder> {

    /**
     * Shared by every holder; CategoryAdapter2 passes one that calls retry() on the row's paging
     * adapter.
     */
    private final View.OnClickListener listener;

    public LoadStateAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(LoadStateViewHolder holder, LoadState state) {
        holder.bind(state);
    }

    @Override
    public LoadStateViewHolder onCreateViewHolder(ViewGroup parent, LoadState state) {
        return new LoadStateViewHolder(parent, listener);
    }

    public static class LoadStateViewHolder extends RecyclerView.ViewHolder {

        private final ProgressBar progressBar;
        private final TextView errorText;
        private final Button retryButton;


        LoadStateViewHolder(ViewGroup parent, View.OnClickListener listener) {
            // Inflates load_state_item and reads it through ErrorViewBinding, so that layout must
            // contain the progressBar, errorMsg and retryButton views the binding looks up.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_state_item, parent, false));
            ErrorViewBinding binding = ErrorViewBinding.bind(itemView);
            progressBar = binding.progressBar;
            errorText = binding.errorMsg;
            retryButton = binding.retryButton;
            retryButton.setOnClickListener(listener);
        }

        public void bind(LoadState loadState) {
            // LoadState.Error is the error state; LoadState.Loading is the loading state. Any other state hides all three
            // views.
            boolean isError = loadState instanceof LoadState.Error;
            if (isError) {
                LoadState.Error state = (LoadState.Error) loadState;
                // Text is set only on error; in other states the old message stays in place but is
                // hidden.
                errorText.setText(state.getError().getLocalizedMessage());
            }
            progressBar.setVisibility(loadState instanceof LoadState.Loading ? View.VISIBLE : View.GONE);
            retryButton.setVisibility(isError ? View.VISIBLE : View.GONE);
            errorText.setVisibility(isError ? View.VISIBLE : View.GONE);
        }


    }


}
