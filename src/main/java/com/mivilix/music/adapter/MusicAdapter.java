/*
 * Paged RecyclerView adapter for MusicItem rows. Page loading and DiffUtil comparison are done by
 * the paging base class with the callback passed in. Each row shows a name, a formatted duration,
 * a round thumbnail and a radio button. A tap on the row or the button passes the MusicItem to
 * MusicClickListener, marks it selected and rebinds that row. clearSelections resets the flag on
 * every loaded item, and the caller is left to refresh the view. setListener must be called before
 * rows are tapped.
 */
package com.mivilix.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagingDataAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.mivilix.R;
import com.mivilix.model.music.MusicItem;
import com.mivilix.utils.DateUtils;

/**
 * Paged music list built on a diffing list adapter; getItem(position) may return null for rows not yet
 * loaded, so every use checks for it.
 */
public class MusicAdapter extends PagingDataAdapter<MusicItem, RecyclerView.ViewHolder> {

    /**
     * Receives the tapped MusicItem itself, not a position, so filtering or paging shifts do not
     * matter to it.
     */
    private MusicClickListener listener;
    /**
     * Captured when a holder is created and used by Glide during binding.
     */
    private Context context;

    /**
     * The callback decides when two MusicItems are the same and when their contents match, which
     * drives the row updates for each submitted page.
     */
    public MusicAdapter(DiffUtil.ItemCallback<MusicItem> diffCallback) {
        super(diffCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When the item has not loaded yet, nothing is rebound, so a recycled row keeps showing
        // whatever it last held.
        MusicItem musicItem = getItem(position);
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        if (musicItem != null) {
            viewHolder.titleView.setText(musicItem.getName());
            // getTime is parsed as a long and formatted; non-numeric text is caught and shown
            // unchanged.
            try {
                viewHolder.durationView.setText(DateUtils.formatTime(Long.parseLong(musicItem.getTime())));
            } catch (Exception e) {
                viewHolder.durationView.setText(musicItem.getTime());
            }
            Glide.with(context).load(musicItem.getThumb()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.music_thumb).error(R.drawable.music_thumb)).into(viewHolder.thumbView);
            viewHolder.checkBox.setChecked(musicItem.isSelected());
            // Saves the position for the click handlers' fallback when the adapter position is
            // negative.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for Glide in onBindViewHolder; binding never comes before creation.
        context = parent.getContext();
        View rowView = LayoutInflater.from(context).inflate(R.layout.music_item_row, null);
        return new MusicViewHolder(rowView);
    }

    /**
     * Walks the currently loaded snapshot and resets each flag. It notifies nothing, so rows on
     * screen update only when they are next rebound or the caller refreshes.
     */
    public void clearSelections() {
        for (MusicItem musicItem : snapshot()) {
            musicItem.setSelected(false);
        }
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleView;
        AppCompatTextView durationView;
        AppCompatImageView thumbView;
        MaterialRadioButton checkBox;

        public MusicViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.row_title);
            durationView = view.findViewById(R.id.tvDuration);
            thumbView = view.findViewById(R.id.album_view);
            checkBox = itemView.findViewById(R.id.check_btn);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Falls back to the tag from the last bind when the holder has no settled
                    // adapter position.
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0)
                        position = (int) itemView.getTag();
                    // The listener is called before the null check, so onCheckChanged can receive
                    // null for a row that is not loaded yet.
                    MusicItem musicItem = getItem(position);
                    listener.onCheckChanged(musicItem);
                    if (musicItem != null)
                        musicItem.setSelected(true);
                    notifyItemChanged(position);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0)
                        position = (int) itemView.getTag();
                    // Same as the radio button path, reported through onItemClick, which can also
                    // receive null.
                    MusicItem musicItem = getItem(position);
                    listener.onItemClick(musicItem);
                    // The flag is set on the item object without DiffUtil, so notifyItemChanged is
                    // what makes the radio button redraw.
                    if (musicItem != null)
                        musicItem.setSelected(true);
                    notifyItemChanged(position);
                }
            });
        }
    }

    public void setListener(MusicClickListener listener) {
        this.listener = listener;
    }

    /**
     * Either callback may get null when the tapped row's page is not loaded yet.
     */
    public interface MusicClickListener {
        public void onItemClick(MusicItem item);

        public void onCheckChanged(MusicItem musicItem);
    }
}
