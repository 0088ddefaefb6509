/*
 * Binds each FilterItem to a row showing its icon and name, and keeps one selected position. A tap
 * stores the new position and rebinds every row, so only that row shows the accent colour and
 * selected state. The optional listener is then told the position.
 */
package com.mivilix.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.R;
import com.mivilix.recorder.model.FilterItem;

import java.util.List;

/**
 * The camera filters as a row of icons with names. A tap marks the filter and tells the listener
 * its position, which is its index in Filters.values().
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public interface FilterSelectListener {
        void onFilterSelected(int position);
    }

    private final Context context;
    private final List<FilterItem> filterItems;
    private FilterSelectListener filterSelectListener;
    /**
     * Starts with no row marked.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public FilterAdapter(Context context, List<FilterItem> filterItems) {
        this.context = context;
        this.filterItems = filterItems;
    }

    public void setFilterSelectListener(FilterSelectListener filterSelectListener) {
        this.filterSelectListener = filterSelectListener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item_row, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        FilterItem item = filterItems.get(position);
        holder.filterIcon.setImageResource(item.getIcon());
        holder.filterName.setText(item.getName());
        holder.itemView.setSelected(position == selectedPosition);
        holder.filterName.setTextColor(position == selectedPosition
                ? context.getResources().getColor(R.color.colorAccent) : 0xFFFFFFFF);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because the bound position can be stale after
                // changes; NO_POSITION means the row is leaving the list, and the tap is ignored.
                int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                selectedPosition = pos;
                // Rebinds every row so the previously marked one loses its highlight.
                notifyDataSetChanged();
                if (filterSelectListener != null) {
                    filterSelectListener.onFilterSelected(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterItems.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView filterIcon;
        final AppCompatTextView filterName;

        FilterHolder(@NonNull View itemView) {
            super(itemView);
            filterIcon = itemView.findViewById(R.id.filter_icon);
            filterName = itemView.findViewById(R.id.filter_name);
        }
    }
}
