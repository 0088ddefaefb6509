/*
 * Shows a fixed list of IndexedItem entries as a title and an image on a colored background.
 * Tapping an entry saves its title in the local hashtag store and opens ContentShowActivity for
 * that title. The constructor's list is held by reference and every element must be an
 * IndexedItem, or binding and clicks throw ClassCastException. Background colors come from the
 * androidcolors array in the order holders are created, so a recycled holder keeps its color
 * whatever item it later shows.
 */
package com.mivilix.uiadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.R;
import com.mivilix.model.IndexedItem;
import com.mivilix.rooms.hashtag.HashTag;
import com.mivilix.rooms.hashtag.HashTagDatabase;
import com.mivilix.uiactivitis.content.ContentShowActivity;

import java.util.ArrayList;
import java.util.List;

public class HashtagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> items = new ArrayList<>();
    Context context;
    /**
     * Index of the next palette color. It advances once per created holder and wraps to 0 after
     * the last entry; with four colors, holders get 0, 1, 2, 3, 0.
     */
    int colorIndex = 0;


    public HashtagListAdapter(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashtagViewHolder viewHolder = (HashtagViewHolder) holder;

        IndexedItem item = (IndexedItem) items.get(position);

        viewHolder.nameText.setText(item.getTitle());
        viewHolder.imageView.setImageResource(item.getCount());

        // The position is kept as a tag for the click fallback when getAbsoluteAdapterPosition
        // returns -1.
        viewHolder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Set before the holder constructor runs, so the palette lookup in HashtagViewHolder can
        // read it.
        context = parent.getContext();
        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_adapter, parent, false);
        return new HashtagViewHolder(itemView);
    }


    public class HashtagViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView nameText;
        public AppCompatImageView imageView;
        public RelativeLayout layout;

        HashtagViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.listname);
            imageView = itemView.findViewById(R.id.listimageView);
            layout = itemView.findViewById(R.id.image_layout);

            // Cycle through the color palette, one color per created holder
            int[] androidColors = context.getResources().getIntArray(R.array.androidcolors);
            layout.setBackgroundColor(androidColors[colorIndex]);
            if (colorIndex == androidColors.length - 1) {
                colorIndex = 0;
            } else {
                colorIndex++;
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAbsoluteAdapterPosition();

                    if (pos < 0) {
                        pos = (int) itemView.getTag();
                    }

                    IndexedItem item = (IndexedItem) items.get(pos);
                    // The title is written to the hashtag store on every tap, before the activity
                    // starts.
                    HashTagDatabase.getInstance().getHashTagDao().insert(new HashTag(item.getTitle()));
                    Intent intent = new Intent(context, ContentShowActivity.class);
                    intent.putExtra("name", item.getTitle());
                    // FLAG_ACTIVITY_NEW_TASK lets the launch work when the parent's context is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }
}
