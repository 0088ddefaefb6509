/*
 * Tells DiffUtil that follower rows are the same entry when their follower user ids match, and
 * unchanged while name, thumbnail, follower value and block status all match.
 */
package com.mivilix.datasource;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.follower.FollowerInfo;

import java.util.Objects;

/**
 * Diff callback for a followers list: one row per follower user id.
 */
public class FollowersDataSource extends DiffUtil.ItemCallback<FollowerInfo> {

    @Override
    public boolean areItemsTheSame(@NonNull FollowerInfo oldItem, @NonNull FollowerInfo newItem) {
        return Objects.equals(oldItem.getFollowerUserId(), newItem.getFollowerUserId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull FollowerInfo oldItem, @NonNull FollowerInfo newItem) {
        // Block status is compared so a block or unblock redraws the row even when the profile
        // data is the same.
        return Objects.equals(oldItem.getFollowerUserName(), newItem.getFollowerUserName())
                && Objects.equals(oldItem.getFollowerUserThumb(), newItem.getFollowerUserThumb())
                && Objects.equals(oldItem.getFollower(), newItem.getFollower())
                && Objects.equals(oldItem.getBlockStatus(), newItem.getBlockStatus());
    }
}
