/*
 * Lists categories as rows with a title, an icon, a coloured icon background and a radio button,
 * and keeps at most one row checked. Items arrive as a List<Object>, but each one is cast to
 * IndexedItem, so the list may only hold that type. A tap on the row or on its radio button
 * reports the title to the listener, records the position as selectedIndex and rebinds every row,
 * which unchecks the row chosen before. setListener must therefore be called before the first tap.
 */
package com.mivilix.uiadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.mivilix.R;
import com.mivilix.model.IndexedItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    int position = 0;
    /**
     * NO_POSITION (-1) matches no row, so nothing is checked until the first tap.
     */
    private int selectedIndex = RecyclerView.NO_POSITION;
    private CategorySelectListener listener;
    private List<Object> items = new ArrayList<>();

    public CategoryAdapter(Activity activity, List<Object> items) {
        this.activity = activity;
        // The caller's list is held by reference, so later changes to it only show after a notify
        // call.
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

    public interface CategorySelectListener {
        void onCategorySelected(String category);
    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder vh = (CategoryViewHolder) holder;
        IndexedItem item = (IndexedItem) items.get(position);
        vh.titleView.setText(item.getTitle());
        // The item's count is used as a drawable resource id and its position as a colour resource
        // id; both must be valid resource ids or the lookups fail.
        vh.iconView.setImageResource(item.getCount());
        vh.iconLayout.setBackgroundColor(activity.getResources().getColor(item.getPosition()));
        // The checked state comes only from selectedIndex, so a recycled holder does not keep the
        // check of the row it showed before.
        vh.radioButton.setChecked((position == selectedIndex));
        vh.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_adapter, parent, false);
        return new CategoryViewHolder(convertView);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView titleView;
        public AppCompatImageView iconView;
        public View iconLayout;
        MaterialRadioButton radioButton;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.listname);
            iconView = itemView.findViewById(R.id.listimageView);
            iconLayout = itemView.findViewById(R.id.image_layout);
            radioButton = itemView.findViewById(R.id.check_btn);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Falls back to the tag written in onBindViewHolder when the holder has no
                    // adapter position (NO_POSITION is -1).
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }
                    IndexedItem item = (IndexedItem) items.get(position);
                    listener.onCategorySelected(item.getTitle());
                    selectedIndex = position;
                    // A full rebind is used because both the old and the new selected rows must
                    // redraw; for example, moving from row 2 to row 5 unchecks 2 and checks 5.
                    notifyDataSetChanged();
                }
            });
            // Repeats the radio button's steps, so a tap anywhere on the row selects it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }
                    IndexedItem item = (IndexedItem) items.get(position);
                    listener.onCategorySelected(item.getTitle());
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
