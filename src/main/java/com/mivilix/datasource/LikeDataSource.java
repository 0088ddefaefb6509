/*
 * Tells DiffUtil that like rows are the same entry when their like ids match, and unchanged while
 * the liker's name, thumbnail and time stamp match.
 */
package com.mivilix.datasource;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.likes.LikeInfo;

import java.util.Objects;

/**
 * Diff callback for the likes on the user's videos: one row per like id.
 */
public class LikeDataSource extends DiffUtil.ItemCallback<LikeInfo> {

    @Override
    public boolean areItemsTheSame(@NonNull LikeInfo oldItem, @NonNull LikeInfo newItem) {
        return Objects.equals(oldItem.getLikeId(), newItem.getLikeId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull LikeInfo oldItem, @NonNull LikeInfo newItem) {
        // A new time stamp on the same like id rebinds the row in place instead of replacing it.
        return Objects.equals(oldItem.getLikerName(), newItem.getLikerName())
                && Objects.equals(oldItem.getLikerThumb(), newItem.getLikerThumb())
                && Objects.equals(oldItem.getTimeStamp(), newItem.getTimeStamp());
    }
}
