/*
 * Lists History entries in a RecyclerView, narrows them with a text filter, and opens UserActivity
 * for the user linked to the tapped entry. performFiltering builds a fresh list from
 * allHistoryItems, and publishResults makes it the list that counting, binding and clicks read.
 * The context used for starting the activity is the one saved in onCreateViewHolder.
 */
package com.mivilix.uiadapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.R;
import com.mivilix.rooms.history.History;
import com.mivilix.uiactivitis.user.UserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    private List<History> historyItems = new ArrayList<>();
    private List<History> allHistoryItems = new ArrayList<>();

    public HistoryAdapter(List<History> historyItems) {
        // The field initialisers are discarded, and both fields alias the same list that was
        // passed in, which the filter reads and never changes.
        this.historyItems = historyItems;
        this.allHistoryItems = historyItems;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String searchTerm = charSequence.toString();
                List<History> filteredList = new ArrayList<>();

                if (searchTerm.isEmpty()) {
                    // an empty query shows the whole list without duplicates
                    HashSet<History> hashSet = new HashSet<>(allHistoryItems);
                    filteredList.addAll(hashSet);
                    // Order after an empty query follows the HashSet's iteration, reversed, rather
                    // than the source order; duplicates are decided by History's equals and
                    // hashCode.
                    Collections.reverse(filteredList);
                } else {
                    for (History history : allHistoryItems) {
                        String historyItem = history.getHistoryItem();
                        // The entry matches if it contains the query as typed, if its lowercased
                        // text contains the query, or if it contains the lowercased query.
                        // Example: query "Bob" matches "bob smith"? No: none of the three checks
                        // hold. But query "BOB" matches "bob smith" through the third check, and
                        // "bob" matches "Bob" through the second.
                        if (historyItem.contains(searchTerm) || historyItem.toLowerCase().contains(searchTerm) || historyItem.contains(searchTerm.toLowerCase())) {
                            filteredList.add(history);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults != null) {
                    // Only the reference changes; allHistoryItems still holds every entry, so
                    // clearing the query restores the whole list.
                    historyItems = (List<History>) filterResults.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
        History historyItem = historyItems.get(position);
        historyViewHolder.historyText.setText(historyItem.getHistoryItem());
        // Position saved for the click fallback below.
        historyViewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_adapter, parent, false);
        return new HistoryViewHolder(view);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView historyText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            historyText = itemView.findViewById(R.id.history_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAbsoluteAdapterPosition();
                    // A negative position means the holder has no known adapter position yet; the
                    // tag from the last bind stands in.
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }

                    History historyItem = historyItems.get(position);
                    Intent intent = new Intent(context, UserActivity.class);
                    // The profile screen receives the entry's user id under the key "userid".
                    intent.putExtra("userid", historyItem.getUserId());
                    context.startActivity(intent);
                }
            });
        }
    }
}
