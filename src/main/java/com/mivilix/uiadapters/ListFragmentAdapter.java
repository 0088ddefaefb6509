/*
 * Feeds a ViewPager2 one VideoDetailFragment per element of items and gives each fragment its
 * element and position. Ids are the elements' hash codes, and containsItem checks against the same
 * ids, so after removeItem changes the list the pager can tell which fragments to keep.
 */
package com.mivilix.uiadapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.mivilix.fragments.VideoDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class ListFragmentAdapter extends FragmentStateAdapter {

    private List<Object> items = new ArrayList<>();

    public ListFragmentAdapter(FragmentActivity fragmentActivity, List<Object> items) {
        super(fragmentActivity);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public long getItemId(int position) {
        // The element's hashCode widened to long, so elements with equal hash codes share an id.
        return items.get(position).hashCode();
    }


    // Needed with getItemId: the pager keeps only fragments whose id is still in the list.
    @Override
    public boolean containsItem(long itemId) {
        // Scans the whole list, costing one hashCode call per element on each check.
        for (Object item : items) {
            if (item.hashCode() == itemId) return true;
        }
        return false;
    }


    @Override
    public Fragment createFragment(int position) {
        Object item = items.get(position);
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setContentData(item, position);
        return fragment;
    }


    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Every item after the removed index has moved up by one, so those positions are rebound
        // too.
        notifyItemRangeChanged(position, items.size());
    }


}
