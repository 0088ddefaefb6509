/*
 * Tells DiffUtil that following rows are the same entry when their followed user ids match, and
 * unchanged while name, thumbnail, follower value and block status all match.
 */
package com.mivilix.datasource;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.following.FollowingInfo;

import java.util.Objects;

/**
 * Diff callback for a following list: one row per followed user id.
 */
public class FollowingDataSource extends DiffUtil.ItemCallback<FollowingInfo> {

    @Override
    public boolean areItemsTheSame(@NonNull FollowingInfo oldItem, @NonNull FollowingInfo newItem) {
        return Objects.equals(oldItem.getFollowingUserId(), newItem.getFollowingUserId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull FollowingInfo oldItem, @NonNull FollowingInfo newItem) {
        // Each value is compared with Objects.equals, so a null on both sides counts as unchanged
        // rather than failing.
        return Objects.equals(oldItem.getFollowingUserName(), newItem.getFollowingUserName())
                && Objects.equals(oldItem.getFollowingUserThumb(), newItem.getFollowingUserThumb())
                && Objects.equals(oldItem.getFollower(), newItem.getFollower())
                && Objects.equals(oldItem.getBlockStatus(), newItem.getBlockStatus());
    }
}
