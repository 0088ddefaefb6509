/*
 * RecyclerView adapter for a searchable, single-pick music list built from MenuItem2 entries.
 * allItems is the full list and items is what is shown. getFilter swaps items for a title-matched
 * subset and redraws. Each row shows a title, a formatted duration, a round thumbnail and a radio
 * button. A tap on the row or the button reports the entry's index in the full list to
 * MusicRowListener, then marks that row selected and redraws it. setListener must be called before
 * any row can be tapped.
 */
package com.mivilix.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.mivilix.R;
import com.mivilix.menu.MenuItem2;
import com.mivilix.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterableMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Gets row taps as indexes into allItems, not into the filtered items.
     */
    private MusicRowListener listener;
    /**
     * Taken from the parent in onCreateViewHolder and reused by Glide in onBindViewHolder. Binding
     * always comes after creation, so it is set by then.
     */
    private Context context;
    /**
     * The list on screen; after filtering it holds only the matches.
     */
    private ArrayList<MenuItem2> items = new ArrayList<>();
    /**
     * The full, unfiltered list that the filter searches and that listener indexes refer to.
     */
    private ArrayList<MenuItem2> allItems = new ArrayList<>();

    /**
     * Both fields point to the same caller-owned list, so changes the caller makes to it show in
     * the adapter and in the search base alike.
     */
    public FilterableMusicAdapter(ArrayList<MenuItem2> items) {
        this.items = items;
        this.allItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View rowView = LayoutInflater.from(context).inflate(R.layout.music_item_row, null);
        return new MusicRowViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is created by onCreateViewHolder, so the cast always holds.
        MusicRowViewHolder viewHolder = (MusicRowViewHolder) holder;
        MenuItem2 musicItem = items.get(position);
        viewHolder.titleView.setText(musicItem.getTitle());
        // The image-URL field holds a duration here. If it parses as a long, DateUtils.formatTime
        // formats it. Otherwise, for example with non-numeric text, the exception is caught and
        // the raw text is shown as is.
        try {
            viewHolder.durationView.setText(DateUtils.formatTime(Long.parseLong(musicItem.getImageUrl())));
        } catch (Exception e) {
            viewHolder.durationView.setText(musicItem.getImageUrl());
        }
        // getUrl holds the thumbnail. It is cropped to a circle, and the bundled music_thumb image
        // shows while loading and on failure.
        Glide.with(context).load(musicItem.getUrl()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.music_thumb).error(R.drawable.music_thumb)).into(viewHolder.thumbView);
        viewHolder.checkBox.setChecked(musicItem.isSelected());
        // Saves the bound position so the click handlers can fall back to it when the adapter
        // position is unavailable.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String filterString = charSequence.toString();
                List<MenuItem2> filteredList = new ArrayList<>();
                if (filterString.isEmpty()) {
                    filteredList = allItems;
                } else {
                    for (MenuItem2 item : allItems) {
                        String title = item.getTitle();
                        if (title.contains(filterString) || title.toLowerCase().contains(filterString) || title.contains(filterString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    // Replaces the shown list with the match list, or with allItems for an empty
                    // query, before the full redraw.
                    items = (ArrayList<MenuItem2>) results.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Clears flags only on the rows currently shown, so rows hidden by a filter keep theirs. It
     * notifies nothing, so the caller must refresh the view.
     */
    public void clearSelections() {
        for (MenuItem2 musicItem : items) {
            musicItem.setSelected(false);
        }
    }

    class MusicRowViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleView;
        AppCompatTextView durationView;
        AppCompatImageView thumbView;
        MaterialRadioButton checkBox;

        public MusicRowViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.row_title);
            durationView = view.findViewById(R.id.tvDuration);
            thumbView = view.findViewById(R.id.album_view);
            checkBox = itemView.findViewById(R.id.check_btn);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAbsoluteAdapterPosition returns a negative value while the holder is not
                    // attached to a settled position. The tag set in onBindViewHolder then
                    // supplies the last bound row.
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0)
                        position = (int) itemView.getTag();
                    // The listener gets the position in the full list, which the activity indexes.
                    listener.onItemCheckChanged(allItems.indexOf(items.get(position)));

                    // Marks only this row. Earlier picks stay set until clearSelections runs, and
                    // notifyItemChanged rebinds the row so the radio button shows the change.
                    MenuItem2 musicItem = items.get(position);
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
                    // Same fallback and full-list mapping as the radio button, but reported
                    // through onItemClick.
                    listener.onItemClick(allItems.indexOf(items.get(position)));

                    MenuItem2 musicItem = items.get(position);
                    musicItem.setSelected(true);
                    notifyItemChanged(position);
                }
            });
        }
    }

    public void setListener(MusicRowListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks get an index into the full, unfiltered list, found with indexOf on the tapped
     * entry.
     */
    public interface MusicRowListener {
        public void onItemClick(int position);

        public void onItemCheckChanged(int position);
    }
}
