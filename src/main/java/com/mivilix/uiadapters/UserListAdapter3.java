/*
 * Shows paged user accounts with follow, unfollow, cancel-request and unblock actions. Each row's
 * button state comes from the local followings and followers stores rather than from the loaded
 * account alone. Binding writes the derived follow status ("followed", "requested", "unfollowed",
 * or "user" for the signed-in account) back onto the UserAccount, and the unblock handler later
 * reads it to pick which button to show. Button taps switch the visible buttons at once, send the
 * change through UserRelationActions and mirror it in the local stores. Tapping the row records a
 * history entry and opens the profile unless the blockers store lists that user.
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
import com.mivilix.R;
import com.mivilix.model.user.UserAccount;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.followers.Follower;
import com.mivilix.rooms.followers.FollowersDatabase;
import com.mivilix.rooms.followings.Following;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.rooms.history.History;
import com.mivilix.rooms.history.HistoryDataBase;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;

public class UserListAdapter3 extends PagingDataAdapter<UserAccount, RecyclerView.ViewHolder> {

    /**
     * Holds ids the current user follows; an id found here makes the row show the unfollow button.
     */
    private final FollowingsDatabase followings = FollowingsDatabase.getInstance();
    /**
     * A follow tap on a non-official account inserts that account's id here, and bind reads an id
     * here as a pending request, shown with the requested button.
     */
    private final FollowersDatabase followers = FollowersDatabase.getInstance();
    /**
     * Used by bind to spot the signed-in user's own row; onClick makes its own instance instead.
     */
    private final SessionPreferences currentUser = new SessionPreferences();
    private Context context;

    public UserListAdapter3(@NonNull DiffUtil.ItemCallback<UserAccount> diffCallback) {
        super(diffCallback);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserViewHolder viewHolder = (UserViewHolder) holder;
        UserAccount account = getItem(position);

        if (account != null) {
            // Only the exact string "Blocked" picks the unblock layout; a null block status throws
            // here.
            if (account.getBlockStatus().equals("Blocked")) {
                viewHolder.followButton.setVisibility(View.GONE);
                viewHolder.unfollowButton.setVisibility(View.GONE);
                viewHolder.requestedButton.setVisibility(View.GONE);
                viewHolder.unblockButton.setVisibility(View.VISIBLE);
                viewHolder.followersLayout.setVisibility(View.GONE);
                viewHolder.userIdText.setVisibility(View.VISIBLE);
                viewHolder.userIdText.setText(account.getLoginUserId());

                account.setFollowStatus(account.getFollowStatus());
            } else {
                viewHolder.unblockButton.setVisibility(View.GONE);
                viewHolder.followersLayout.setVisibility(View.VISIBLE);
                viewHolder.userIdText.setVisibility(View.GONE);
                // A formatting failure is caught and logged, so the follower count keeps whatever
                // text the recycled row last showed.
                try {
                    viewHolder.followersText.setText(ImageUtils.formatCompactLong(account.getFollower()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Followings is checked before followers, so an id in both stores shows as
                // followed rather than requested.
                if (followings.followingsDao().exists(account.getLoginUserId())) {
                    viewHolder.unfollowButton.setVisibility(View.VISIBLE);
                    viewHolder.requestedButton.setVisibility(View.GONE);
                    viewHolder.followButton.setVisibility(View.GONE);
                    account.setFollowStatus("followed");
                } else if (followers.followersDao().exists(account.getLoginUserId())) {
                    viewHolder.requestedButton.setVisibility(View.VISIBLE);
                    viewHolder.followButton.setVisibility(View.GONE);
                    viewHolder.unfollowButton.setVisibility(View.GONE);
                    account.setFollowStatus("requested");
                } else {
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                    viewHolder.unfollowButton.setVisibility(View.GONE);
                    viewHolder.requestedButton.setVisibility(View.GONE);
                    account.setFollowStatus("unfollowed");
                }
            }
            viewHolder.nameText.setText(account.getLoginName());
            // Glide loads the thumbnail circle-cropped, using the context captured in
            // onCreateViewHolder; a failed load shows default_user.
            Glide.with(context)
                    .load(account.getLoginThumb())
                    .apply(RequestOptions.circleCropTransform()
                            .error(R.drawable.default_user))
                    .into(viewHolder.profileImage);

            // Runs after the branches above and overrides them for the signed-in user's own row,
            // hiding follow and unfollow and setting status "user". A null login id throws inside
            // and is caught, leaving the earlier state.
            try {
                if (account.getLoginUserId().equals(currentUser.getUserId() )) {
                    viewHolder.followButton.setVisibility(View.GONE);
                    viewHolder.unfollowButton.setVisibility(View.GONE);
                    account.setFollowStatus("user");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bound position is kept as a tag for the click fallback when
            // getAbsoluteAdapterPosition returns -1.
            viewHolder.itemView.setTag(position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.userlist_adapter, parent, false);
        return new UserViewHolder(itemView);
    }

    /**
     * Holds one row's views and is the single listener for the four action buttons, dispatching on
     * view id; the row itself has a separate listener that opens the profile.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView profileImage, followButton, unfollowButton, unblockButton, requestedButton;
        AppCompatTextView nameText, followersText, userIdText;
        LinearLayout followersLayout;

        UserViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.user_list_profile);
            nameText = itemView.findViewById(R.id.user_list_name);
            followersText = itemView.findViewById(R.id.user_followers);
            userIdText = itemView.findViewById(R.id.user_id);
            followersLayout = itemView.findViewById(R.id.follwers_layout);
            followButton = itemView.findViewById(R.id.action_follow);
            unfollowButton = itemView.findViewById(R.id.action_unfollow);
            unblockButton = itemView.findViewById(R.id.action_unblock);
            requestedButton = itemView.findViewById(R.id.action_requested);

            followButton.setOnClickListener(this);
            unfollowButton.setOnClickListener(this);
            unblockButton.setOnClickListener(this);
            requestedButton.setOnClickListener(this);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAbsoluteAdapterPosition();

                    if (pos < 0) {
                        pos = (int) itemView.getTag();
                    }

                    UserAccount account = getItem(pos);

                    if (account != null) {
                        // The history entry is written before the blockers check, so a visit to a
                        // profile that cannot be shown is still recorded.
                        HistoryDataBase.getInstance().getHistoryDao().insert(new History(account.getLoginUserId(), account.getLoginName()));
                        if (BlockersDatabase.getInstance().blockerDao().existsByUserId(account.getLoginUserId())) {
                            Snackbar.make(v, context.getString(R.string.dont_have_permission_to_see_profile)
                                    + account.getLoginName(), Snackbar.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(context, UserActivity.class);
                            intent.putExtra("userid", account.getLoginUserId());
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

            UserAccount account = getItem(currentPosition);

            // A fresh SessionPreferences here shadows the adapter's field for the rest of the
            // click.
            SessionPreferences currentUser = new SessionPreferences();

            switch (v.getId()) {

                case R.id.action_follow:

                    // When not logged in, the follow, unfollow and requested taps open
                    // LoginActivity and change nothing locally.
                    if (currentUser.isLoggedIn()) {
                        if (account != null) {
                            // This account is followed directly, without a pending request
                            if (account.getLoginUserId().equals("ID1234567890")) {
                                followButton.setVisibility(View.GONE);
                                unfollowButton.setVisibility(View.VISIBLE);
                                // The follow call takes the target id first and the current user
                                // second, whereas unfollowUser and unblockUser take the current
                                // user first.
                                UserRelationActions.followOfficialAccount(account.getLoginUserId(), currentUser.getUserId());
                                followings.followingsDao().insert(new Following(account.getLoginUserId()));
                                account.setFollowStatus("followed");
                            } else {
                                // A regular follow shows the requested button and stores the id in
                                // the followers store, so the next bind also shows "requested".
                                followButton.setVisibility(View.GONE);
                                unfollowButton.setVisibility(View.GONE);
                                requestedButton.setVisibility(View.VISIBLE);
                                UserRelationActions.followUser(account.getLoginUserId(), currentUser.getUserId());
                                followers.followersDao().insert(new Follower(account.getLoginUserId()));
                                try {
                                    account.setFollowStatus("requested");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;

                case R.id.action_unfollow:
                    if (currentUser.isLoggedIn()) {
                        // The buttons switch before the null check on account, so the row changes
                        // even when no item is loaded at that position.
                        followButton.setVisibility(View.VISIBLE);
                        unfollowButton.setVisibility(View.GONE);
                        requestedButton.setVisibility(View.GONE);
                        if (account != null) {
                            UserRelationActions.unfollowUser(currentUser.getUserId(), account.getLoginUserId());
                            // Removing the id from followings makes the next bind show the follow
                            // button, unless the followers store still holds it.
                            followings.followingsDao().delete(account.getLoginUserId());
                            account.setFollowStatus("unfollowed");
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;

                case R.id.action_requested:
                    if (currentUser.isLoggedIn()) {
                        followButton.setVisibility(View.VISIBLE);
                        unfollowButton.setVisibility(View.GONE);
                        requestedButton.setVisibility(View.GONE);
                        if (account != null) {
                            // The request is withdrawn on the server and the local follower
                            // record removed.
                            UserRelationActions.unfollowUser(currentUser.getUserId(), account.getLoginUserId());
                            followers.followersDao().delete(account.getLoginUserId());
                            account.setFollowStatus("unfollowed");
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;

                // Unlike the other actions, unblock does not check the login state.
                case R.id.action_unblock:
                    unblockButton.setVisibility(View.GONE);
                    if (account != null) {
                        // The local blocked record is removed before the server unblock, in the
                        // same order as FollowRequestAdapter.
                        BlockedUsersDatabase.getInstance().blockedUserDao().deleteByBlockedId(account.getLoginUserId());
                        UserRelationActions.unblockUser(currentUser.getUserId(), account.getLoginUserId());
                        account.setBlockStatus("Unblocked");
                        // Bind never derives a follow status for blocked rows, so this reads the
                        // status the item already carried; an item holding "followed" shows
                        // unfollow, any other value shows follow, and a null status throws.
                        if (account.getFollowStatus().equals("followed")) {
                            unfollowButton.setVisibility(View.VISIBLE);
                        } else {
                            followButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }

        }
    }
}
