/*
 * Tells DiffUtil that search-result rows are the same user when their login user ids match, and
 * unchanged while name, thumbnail, follower value and block status match.
 */
package com.mivilix.datasource;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.model.user.UserAccount;

import java.util.Objects;

/**
 * Diff callback for user search results: one row per user id.
 */
public class UserDataSource extends DiffUtil.ItemCallback<UserAccount> {

    @Override
    public boolean areItemsTheSame(@NonNull UserAccount oldItem, @NonNull UserAccount newItem) {
        return Objects.equals(oldItem.getLoginUserId(), newItem.getLoginUserId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull UserAccount oldItem, @NonNull UserAccount newItem) {
        // A change in any of the four, such as a follow or a block, rebinds the row without moving
        // it.
        return Objects.equals(oldItem.getLoginName(), newItem.getLoginName())
                && Objects.equals(oldItem.getLoginThumb(), newItem.getLoginThumb())
                && oldItem.getFollower() == newItem.getFollower()
                && Objects.equals(oldItem.getBlockStatus(), newItem.getBlockStatus());
    }
}
