/*
 * Tells the paged music list how to compare rows: two rows are the same track when their ids
 * match, and that track's row counts as changed only when one of its four shown fields differs.
 */
package com.mivilix.repository;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.model.music.MusicItem;

import java.util.Objects;

/**
 * Diff callback for the paged music list: one row per track id.
 */
public class MusicRepository extends DiffUtil.ItemCallback<MusicItem> {

    @Override
    public boolean areItemsTheSame(@NonNull MusicItem oldItem, @NonNull MusicItem newItem) {
        // Objects.equals counts two null ids as equal, so rows with no id all match one another.
        return Objects.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull MusicItem oldItem, @NonNull MusicItem newItem) {
        // A change in any field other than name, path, thumb or time does not count as a change of
        // contents.
        return Objects.equals(oldItem.getName(), newItem.getName())
                && Objects.equals(oldItem.getPath(), newItem.getPath())
                && Objects.equals(oldItem.getThumb(), newItem.getThumb())
                && Objects.equals(oldItem.getTime(), newItem.getTime());
    }
}
