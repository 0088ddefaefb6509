/*
 * Forwards every adapter change notification, whatever its kind, to the indicator's onDataChanged,
 * and the indicator decides whether the dots need rebuilding. The positions and counts passed in
 * are ignored, so a move or an in-place change reaches the indicator the same way as an insert or
 * a removal.
 */
package com.mivilix.overflowindicator;

import androidx.recyclerview.widget.RecyclerView;

public class OverflowDataObserver extends RecyclerView.AdapterDataObserver {
    private OverflowPagerIndicator indicator;
    OverflowDataObserver(OverflowPagerIndicator overflowPagerIndicator) {
        indicator =overflowPagerIndicator;
    }

    @Override
    public void onChanged() {
        indicator.onDataChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        indicator.onDataChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        indicator.onDataChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        indicator.onDataChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        indicator.onDataChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        indicator.onDataChanged();
    }
}
