package com.mivilix.datasource;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.followrequest.FollowRequestInfo;

import java.util.Objects;

/**
 * Diff callback of the follow-request list: a row is the same request when its requester is, and
 * unchanged while its time and block state are.
 */
public class FollowRequestDataSource extends DiffUtil.ItemCallback<FollowRequestInfo> {

    @Override
    public boolean areItemsTheSame(@NonNull FollowRequestInfo oldItem, @NonNull FollowRequestInfo newItem) {
        return Objects.equals(oldItem.getRequesterUserId(), newItem.getRequesterUserId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull FollowRequestInfo oldItem, @NonNull FollowRequestInfo newItem) {
        // Only the time and the block state are compared. A new name or thumb for the same
        // requester does not rebind the row.
        return Objects.equals(oldItem.getTimeStamp(), newItem.getTimeStamp())
                && Objects.equals(oldItem.getBlockStatus(), newItem.getBlockStatus());
    }
}
