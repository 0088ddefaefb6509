/*
 * Builds a scrolling row of filter labels from a list of FilterItem. Tapping a label marks it
 * alone as selected and passes its item to the FilterCallback.
 */
package com.mivilix.photomovie.moviemaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilix.R;

import java.util.List;

/**
 * The filter menu: a row of filter names; the chosen one is marked and goes to the callback.
 */
public class MovieFilterView extends HorizontalScrollView {

    private FilterCallback callback;

    public MovieFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends to the row found in the inflated layout, so a second call adds another set of labels
     * instead of replacing them.
     */
    public void setItemList(List<FilterItem> items) {
        LinearLayout row = findViewById(R.id.movie_menu_row);
        for (FilterItem item : items) {
            TextView label = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.movie_menu_item, row, false);
            label.setText(item.name);
            label.setOnClickListener(v -> {
                // Clears the selected state of every other label, so at most one stays marked; the
                // callback must be set before the first tap.
                for (int i = 0; i < row.getChildCount(); i++) {
                    row.getChildAt(i).setSelected(row.getChildAt(i) == v);
                }
                callback.onFilterSelected(item);
            });
            row.addView(label);
        }
    }

    public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public interface FilterCallback {
        void onFilterSelected(FilterItem item);
    }
}
