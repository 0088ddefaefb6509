package com.mivilix.overflowindicator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.q;

/**
 * Passes the page chosen by the superclass to the indicator and returns that page unchanged.
 */
public class PagerIndicatorAttacher extends q {

    private OverflowPagerIndicator indicator;

    public PagerIndicatorAttacher(OverflowPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public int g(RecyclerView.p layoutManager, int velocityX, int velocityY) {
        int page = super.g(layoutManager, velocityX, velocityY);
        indicator.setCurrentPage(page);
        return page;
    }
}
