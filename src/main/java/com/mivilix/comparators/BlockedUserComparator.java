/*
 * Tells DiffUtil that two blocked-user rows are the same entry when their blocked ids match, and
 * that they need no rebind while name and thumbnail are unchanged.
 */
package com.mivilix.comparators;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.model.blocked.BlockedUser;

import java.util.Objects;

/**
 * Diff callback for the blocked-users list: one row per blocked user id.
 */
public class BlockedUserComparator extends DiffUtil.ItemCallback<BlockedUser> {

    @Override
    public boolean areItemsTheSame(@NonNull BlockedUser oldItem, @NonNull BlockedUser newItem) {
        // Objects.equals treats two null ids as the same entry.
        return Objects.equals(oldItem.getBlockedId(), newItem.getBlockedId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull BlockedUser oldItem, @NonNull BlockedUser newItem) {
        return Objects.equals(oldItem.getBlockedName(), newItem.getBlockedName())
                && Objects.equals(oldItem.getBlockedThumb(), newItem.getBlockedThumb());
    }
}
