package com.mivilix.photomovie.moviemaker.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Puts the given space in pixels before every item of a horizontal list, and after the last. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view being removed has position -1. With an empty adapter that equals count - 1, so
        // the view also gets the right space.
        int position = parent.getChildAdapterPosition(view);
        outRect.left = space;
        // With space 8 and three items, the gaps are 8 between items and 8 at both ends.
        if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = space;
        }
    }
}
