/*
 * Snap helper that hands each fling's target page to the indicator before returning it unchanged,
 * so the dots follow the paging.
 */
package com.mivilix.overflowindicator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

public class PagerIndicatorAttacher extends PagerSnapHelper {

    private OverflowPagerIndicator indicator;

    public PagerIndicatorAttacher(OverflowPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int page = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        indicator.setCurrentPage(page);
        return page;
    }
}
