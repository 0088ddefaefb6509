/*
 * Shows HashTag entries in a RecyclerView, filters them by a text query, and opens
 * ContentShowActivity for the tapped tag. The filter builds a new list from the full list, and
 * publishResults swaps it into the field that getItemCount, onBindViewHolder and the click handler
 * all read, so positions refer to the latest published list. The context is captured in
 * onCreateViewHolder, so a click runs only after at least one holder has been created.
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
import com.mivilix.rooms.hashtag.HashTag;
import com.mivilix.uiactivitis.content.ContentShowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class HashtagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    private List<HashTag> hashtags;
    /**
     * Full list kept for filtering; the displayed list may be replaced by filter results, but this
     * reference is never reassigned.
     */
    private final List<HashTag> allHashtags;

    public HashtagAdapter(List<HashTag> hashtags) {
        // Both fields refer to the caller's list; the filter reads it and never changes it.
        this.hashtags = hashtags;
        this.allHashtags = hashtags;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<HashTag> filteredList = new ArrayList<>();

                if (charString.isEmpty()) {
                    // an empty query shows the whole list without duplicates
                    HashSet<HashTag> hashSet = new HashSet<>(allHashtags);
                    filteredList.addAll(hashSet);
                    // The result order is the HashSet's iteration order reversed, not the order of
                    // the source list, and duplicates are judged by HashTag's equals and hashCode.
                    Collections.reverse(filteredList);
                } else {
                    for (HashTag hashTag : allHashtags) {
                        String hashtagName = hashTag.getHashtag();
                        // Three checks: the name as is, the lowercased name, and the lowercased
                        // query. Example: query "CAT" fails the first two against "cats" but
                        // passes the third, since "cats" contains "cat". Query "Cat" against
                        // "CATS" fails all three, because no check lowercases both sides.
                        if (hashtagName.contains(charString) || hashtagName.toLowerCase().contains(charString) || hashtagName.contains(charString.toLowerCase())) {
                            filteredList.add(hashTag);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults != null) {
                    // Replacing the list reference rather than editing it leaves allHashtags
                    // intact for the next query; notifyDataSetChanged then redraws every row.
                    hashtags = (List<HashTag>) filterResults.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashtagViewHolder hashtagViewHolder = (HashtagViewHolder) holder;
        HashTag hashTag = hashtags.get(position);
        hashtagViewHolder.hashtagText.setText(hashTag.getHashtag());
        // The bound position is stored on the row view so a click can still find its item when the
        // adapter position is unknown.
        hashtagViewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_adapter, parent, false);
        return new HashtagViewHolder(view);
    }

    public class HashtagViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView hashtagText;

        HashtagViewHolder(View itemView) {
            super(itemView);
            hashtagText = itemView.findViewById(R.id.hashtag_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAbsoluteAdapterPosition();
                    // getAbsoluteAdapterPosition returns a negative value (NO_POSITION) while the
                    // holder's position is not known, such as during a pending layout update, so
                    // the tag stored while binding is used instead.
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }

                    HashTag hashTag = hashtags.get(position);
                    Intent intent = new Intent(context, ContentShowActivity.class);
                    intent.putExtra("name", hashTag.getHashtag());
                    // The flag lets startActivity work even when the context taken from the parent
                    // view is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }
}
