/*
 * Tells DiffUtil which paged video cards are the same video, by video id, and whether a card must
 * be rebound.
 */
package com.mivilix.datasource;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.model.content.VideoInfo;

import java.util.Objects;

/**
 * Diff callback for paged video cards: one video per id; the card is rebound when what it shows
 * changed.
 */
public class ContentDataSource extends DiffUtil.ItemCallback<VideoInfo> {

    @Override
    public boolean areItemsTheSame(@NonNull VideoInfo oldItem, @NonNull VideoInfo newItem) {
        return oldItem.getVideoId() == newItem.getVideoId();
    }

    @Override
    public boolean areContentsTheSame(@NonNull VideoInfo oldItem, @NonNull VideoInfo newItem) {
        // Only the view count and the userName, userThumb, aboutVideo, officialMsg and timeStamp
        // values decide; a change to any other VideoInfo field leaves the card as it was bound.
        return oldItem.getViewCount() == newItem.getViewCount()
                && Objects.equals(oldItem.getUserName(), newItem.getUserName())
                && Objects.equals(oldItem.getUserThumb(), newItem.getUserThumb())
                && Objects.equals(oldItem.getAboutVideo(), newItem.getAboutVideo())
                && Objects.equals(oldItem.getOfficialMsg(), newItem.getOfficialMsg())
                && Objects.equals(oldItem.getTimeStamp(), newItem.getTimeStamp());
    }
}
