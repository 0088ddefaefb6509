/*
 * Shows paged follow requests and lets the user confirm, delete or, for a blocked requester,
 * unblock each one. Each row shows the requester's name and circle-cropped thumbnail. A blocked
 * requester gets an unblock button and user id in place of the confirm/delete layout and the time.
 * Button taps in RequestViewHolder send the answer through sendRequestUpdate or
 * UserRelationActions and then call removeItem, which reloads the paged data. A successful approve
 * also stores the requester in the local followings store and reloads again. Tapping elsewhere on
 * a row opens the requester's profile unless the local blockers store lists them.
 */
package com.mivilix.uiadapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagingDataAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.followrequest.FollowRequestInfo;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.followings.Following;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.utils.DateUtils;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FollowRequestAdapter extends PagingDataAdapter<FollowRequestInfo, RecyclerView.ViewHolder> {

    /**
     * Local followings store; the only write to it is in sendRequestUpdate's onSuccess for an
     * "approve" answer.
     */
    private final FollowingsDatabase followings = FollowingsDatabase.getInstance();
    /**
     * Taken from the parent in onCreateViewHolder; the Glide load in onBindViewHolder and the
     * profile launch and Snackbar text in the row click read it, so it is set before any bind.
     */
    Context context;

    public FollowRequestAdapter(@NonNull DiffUtil.ItemCallback<FollowRequestInfo> diffCallback) {
        super(diffCallback);
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, so every row has one view type and onBindViewHolder can always
        // cast to RequestViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RequestViewHolder viewHolder = (RequestViewHolder) holder;
        // getItem(position) can return null, so the whole bind is skipped and the row keeps whatever a
        // previous bind left on it.
        FollowRequestInfo info = getItem(position);

        if (info != null) {
            info.setFollowStatus("unfollowed");
            // Only the exact string "Blocked" picks the unblock layout; any other value, including
            // the "Unblocked" that the unblock tap sets, gets the request layout. A null block
            // status throws here.
            if (info.getBlockStatus().equals("Blocked")) {
                viewHolder.unblockButton.setVisibility(View.VISIBLE);
                viewHolder.requestLayout.setVisibility(View.GONE);
                viewHolder.timeText.setVisibility(View.GONE);
                viewHolder.userIdText.setVisibility(View.VISIBLE);
                viewHolder.userIdText.setText(info.getRequesterUserId());

                info.setFollowStatus(info.getFollowStatus());
            } else {
                viewHolder.unblockButton.setVisibility(View.GONE);
                viewHolder.requestLayout.setVisibility(View.VISIBLE);
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.userIdText.setVisibility(View.GONE);
                viewHolder.timeText.setText(DateUtils.getRelativeTime(info.getTimeStamp()));
            }
            viewHolder.nameText.setText(info.getRequesterUserName());
            // The thumbnail is circle-cropped, and a failed load shows default_user instead.
            Glide.with(context)
                    .load(info.getRequesterUserThumb())
                    .apply(RequestOptions.circleCropTransform()
                            .error(R.drawable.default_user))
                    .into(viewHolder.profileImage);
            // The bound position is kept as a tag so the click handlers can fall back to it when
            // getAbsoluteAdapterPosition returns -1, as it does while a refresh is still laying
            // out.
            viewHolder.itemView.setTag(position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each new holder overwrites the shared context; all holders share one parent, so the
        // value stays the same.
        context = parent.getContext();
        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.requestlist_adapter, parent, false);
        return new RequestViewHolder(itemView);
    }

    /**
     * Holds one row's views and is itself the listener for the confirm, delete and unblock
     * buttons, telling them apart by view id; the row as a whole gets a separate listener that
     * opens the profile.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView profileImage, confirmButton, deleteButton, unblockButton;
        AppCompatTextView nameText, timeText, userIdText;
        LinearLayout requestLayout;

        RequestViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.user_list_profile);
            nameText = itemView.findViewById(R.id.user_list_name);
            userIdText = itemView.findViewById(R.id.user_id);
            timeText = itemView.findViewById(R.id.request_time);
            requestLayout = itemView.findViewById(R.id.layout_request);
            confirmButton = itemView.findViewById(R.id.action_confirm);
            deleteButton = itemView.findViewById(R.id.action_delete);
            unblockButton = itemView.findViewById(R.id.action_unblock);

            confirmButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            unblockButton.setOnClickListener(this);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAbsoluteAdapterPosition();

                    if (pos < 0) {
                        pos = (int) itemView.getTag();
                    }

                    FollowRequestInfo info = getItem(pos);

                    if (info != null) {
                        // If the requester's id is in the local blockers store, a Snackbar shows
                        // the permission message followed by the requester's name and UserActivity
                        // is not started.
                        if (BlockersDatabase.getInstance().blockerDao().existsByUserId(info.getRequesterUserId())) {
                            Snackbar.make(v, context.getString(R.string.dont_have_permission_to_see_profile)
                                    + info.getRequesterUserName(), Snackbar.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(context, UserActivity.class);
                            // UserActivity receives the requester id under the "userid" key.
                            intent.putExtra("userid", info.getRequesterUserId());
                            context.startActivity(intent);
                        }

                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            int currentPosition = getAbsoluteAdapterPosition();
            if (currentPosition < 0) {
                currentPosition = (int) itemView.getTag();
            }

            FollowRequestInfo info = getItem(currentPosition);
            // A new SessionPreferences on each tap supplies the current user's id for the server
            // calls.
            SessionPreferences currentUser = new SessionPreferences();
            final int id = v.getId();
            if (id == R.id.action_confirm) {
                if (info != null) {
                    // The server update is sent in the background; the local followings store
                    // changes only once the server has it (see sendRequestUpdate).
                    sendRequestUpdate(currentUser.getUserId(), info.getRequesterUserId(), "approve");

                    // This reload runs right away without waiting for the server; the second
                    // reload in onSuccess is the one that follows the stored answer.
                    removeItem(currentPosition);
                }
            } else if (id == R.id.action_delete) {
                if (info != null) {
                    // A delete answer changes no local store; only the reload after success
                    // reflects it.
                    sendRequestUpdate(currentUser.getUserId(), info.getRequesterUserId(), "delete");

                    removeItem(currentPosition);
                }
            } else if (id == R.id.action_unblock) {
                if (info != null) {
                    // The local blocked entry goes first, then the server unblock, then the list
                    // reloads with the request unblocked.
                    BlockedUsersDatabase.getInstance().blockedUserDao().deleteByBlockedId(info.getRequesterUserId());
                    UserRelationActions.unblockUser(currentUser.getUserId(), info.getRequesterUserId());
                    // This changes only the in-memory item; the refresh that follows reloads items
                    // from the paging source.
                    info.setBlockStatus("Unblocked");
                    removeItem(currentPosition);
                }
            }
        }
    }

    /**
     * Reloads the requests, so the rows and the items under them stay in step; an answered
     * request leaves the list once the server has it (see sendRequestUpdate).
     */
    public void removeItem(int position) {
        // PagingDataAdapter.refresh reloads from the current paging source; the position argument
        // is not read.
        refresh();
    }

    /**
     * userId is the current user and requesterId the row's requester; action is "approve" or
     * "delete", as sent by the holder's onClick.
     */
    public void sendRequestUpdate(String userId, String requesterId, String action) {
        // The request runs on the io scheduler and results are observed on the main thread; on
        // success an approved requester goes into the local followings store and the list is
        // reloaded without the answered request; on an error nothing changes locally.
        ApiClient.getApiService().updateUserRequest(MyApplication.getData(42), userId, requesterId, action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    // The Disposable is not kept, so the adapter cannot cancel the call once it is
                    // subscribed.
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(@NonNull String responseBody) {
                        // Only "approve" writes to the followings store; for "delete" the success
                        // just reloads the list.
                        if (action.equals("approve")) {
                            followings.followingsDao().insert(new Following(requesterId));
                        }
                        refresh();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }
}
