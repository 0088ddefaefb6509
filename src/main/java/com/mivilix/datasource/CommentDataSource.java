package com.mivilix.datasource;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.model.comment.VideoComment;

import java.util.Objects;

/**
 * Diff callback of the comment list: a row is the same comment when its id is, and unchanged when
 * its text is too.
 */
public class CommentDataSource extends DiffUtil.ItemCallback<VideoComment> {

    @Override
    public boolean areItemsTheSame(@NonNull VideoComment oldItem, @NonNull VideoComment newItem) {
        return Objects.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull VideoComment oldItem, @NonNull VideoComment newItem) {
        // Only a change to the comment text rebinds the row. Other fields of VideoComment are
        // ignored.
        return Objects.equals(oldItem.getId(), newItem.getId())
                && Objects.equals(oldItem.getComment(), newItem.getComment());
    }
}
