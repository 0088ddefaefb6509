package com.mivilix.uiadapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.e.y;
import c.e.z;

import com.mivilix.R;
import com.mivilix.databinding.ErrorViewBinding;

/**
 * Footer adapter that shows a spinner while loading and an error message with a retry button on
 * failure.
 */
public class LoadStateAdapter extends z<LoadStateAdapter.LoadStateViewHolder> {

    private final View.OnClickListener listener;

    public LoadStateAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void h(LoadStateViewHolder holder, y state) {
        holder.bind(state);
    }

    @Override
    public LoadStateViewHolder i(ViewGroup parent, y state) {
        return new LoadStateViewHolder(parent, listener);
    }

    public static class LoadStateViewHolder extends RecyclerView.ViewHolder {

        private final ProgressBar progressBar;
        private final TextView errorText;
        private final Button retryButton;


        LoadStateViewHolder(ViewGroup parent, View.OnClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_state_item, parent, false));
            ErrorViewBinding binding = ErrorViewBinding.bind(itemView);
            progressBar = binding.progressBar;
            errorText = binding.errorMsg;
            retryButton = binding.retryButton;
            retryButton.setOnClickListener(listener);
        }

        public void bind(y loadState) {
            // y.a is the error state; y.b_2 is the loading state. Any other state hides all three
            // views.
            boolean isError = loadState instanceof y.a;
            if (isError) {
                y.a state = (y.a) loadState;
                // The text is updated only on error; in other states the view is hidden, so stale
                // text does not show.
                errorText.setText(state.b().getLocalizedMessage());
            }
            progressBar.setVisibility(loadState instanceof y.b_2 ? View.VISIBLE : View.GONE);
            retryButton.setVisibility(isError ? View.VISIBLE : View.GONE);
            errorText.setVisibility(isError ? View.VISIBLE : View.GONE);
        }


    }


}
