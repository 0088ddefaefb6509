/*
 * Shows paged FollowerInfo users with a name, avatar and one action button chosen from the user's
 * block status and the local followings and followers Room tables. It also handles follow,
 * unfollow, request withdrawal and unblock taps. Each action calls UserRelationActions, updates
 * the matching local table, sets the item's follow status and posts a UserRelationChangedEvent on
 * the default EventBus. Bind recomputes the follow status from the tables every time, so after a
 * rebind the tables, not the item, decide which button shows. Tapping the row opens the user's
 * profile unless the local blockers table has that user's id.
 */
package com.mivilix.uiadapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagingDataAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.mivilix.R;
import com.mivilix.events.UserRelationChangedEvent;
import com.mivilix.follower.FollowerInfo;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.followers.Follower;
import com.mivilix.rooms.followers.FollowersDatabase;
import com.mivilix.rooms.followings.Following;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;

import org.greenrobot.eventbus.EventBus;

public class UserListAdapter extends PagingDataAdapter<FollowerInfo, RecyclerView.ViewHolder> {
    Context context;
    /**
     * Ids in this table show the unfollow button at bind; following the official account inserts
     * into it, and unfollow deletes from it.
     */
    private final FollowingsDatabase followingsDatabase;
    /**
     * Ids in this table show the requested button at bind; following any other user inserts into
     * it, and withdrawing a request deletes from it.
     */
    private final FollowersDatabase followersDatabase;
    /**
     * Gives the session user id that bind compares each row with, to find the user's own row.
     */
    private final SessionPreferences session;


    public UserListAdapter(DiffUtil.ItemCallback<FollowerInfo> diffCallback) {
        super(diffCallback);
        followingsDatabase = FollowingsDatabase.getInstance();
        followersDatabase = FollowersDatabase.getInstance();
        session = new SessionPreferences();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        UserViewHolder holder = (UserViewHolder) viewHolder;
        FollowerInfo item = getItem(position);
        if (item != null) {

            // Reset on every bind, so a status left from an earlier tap never carries over; the
            // blocked branch keeps this value.
            item.setFollowStatus("unfollowed");

            // A blocked user shows only the unblock button, and the user id replaces the follower
            // count. getBlockStatus() must be non-null here, because equals is called on it.
            if (item.getBlockStatus().equals("Blocked")) {
                holder.followButton.setVisibility(View.GONE);
                holder.unfollowButton.setVisibility(View.GONE);
                holder.requestedButton.setVisibility(View.GONE);
                holder.unblockButton.setVisibility(View.VISIBLE);
                holder.followersLayout.setVisibility(View.GONE);
                holder.userIdText.setVisibility(View.VISIBLE);
                holder.userIdText.setText(item.getFollowerUserId());
                item.setFollowStatus(item.getFollowStatus());

            } else {

                holder.unblockButton.setVisibility(View.GONE);
                holder.followersLayout.setVisibility(View.VISIBLE);
                holder.userIdText.setVisibility(View.GONE);

                // getFollower() is parsed as a long and compacted by ImageUtils.formatCompactLong.
                // A non-numeric or null value is caught and only logged, and the text is left
                // unchanged.
                try {
                    holder.followersText.setText(ImageUtils.formatCompactLong(Long.parseLong(item.getFollower())));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Followings are checked first, so an id found in both tables shows as followed
                // rather than requested.
                if (followingsDatabase.followingsDao().exists(item.getFollowerUserId())) {
                    holder.unfollowButton.setVisibility(View.VISIBLE);
                    holder.requestedButton.setVisibility(View.GONE);
                    holder.followButton.setVisibility(View.GONE);
                    item.setFollowStatus("followed");
                } else if (followersDatabase.followersDao().exists(item.getFollowerUserId())) {
                    holder.requestedButton.setVisibility(View.VISIBLE);
                    holder.followButton.setVisibility(View.GONE);
                    holder.unfollowButton.setVisibility(View.GONE);
                    item.setFollowStatus("requested");
                } else {
                    holder.followButton.setVisibility(View.VISIBLE);
                    holder.unfollowButton.setVisibility(View.GONE);
                    holder.requestedButton.setVisibility(View.GONE);
                    item.setFollowStatus("unfollowed");
                }
            }
            holder.nameText.setText(item.getFollowerUserName());

            Glide.with(context)
                    .load(item.getFollowerUserThumb())
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()
                            .error(R.drawable.default_user))
                    .into(holder.profileImage);

            // The session user's own row hides follow and unfollow, whatever was chosen above, and
            // gets the status user; the requested and unblock buttons keep what was set. A null
            // user id throws inside the try and is only logged.
            try {
                if (item.getFollowerUserId().equals(session.getUserId())) {
                    holder.followButton.setVisibility(View.GONE);
                    holder.unfollowButton.setVisibility(View.GONE);
                    item.setFollowStatus("user");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Read by both click handlers when the holder has no adapter position.
            holder.itemView.setTag(position);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userlist_adapter, parent, false);
        return new UserViewHolder(view);
    }


    /**
     * Sends all four action buttons to one onClick, which switches on the view id; the row itself
     * has a separate listener that opens the profile.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView profileImage, followButton, unfollowButton, unblockButton, requestedButton;
        AppCompatTextView nameText, followersText, userIdText;
        LinearLayout followersLayout;

        UserViewHolder(View view) {
            super(view);

            profileImage = view.findViewById(R.id.user_list_profile);
            nameText = view.findViewById(R.id.user_list_name);
            followersText = view.findViewById(R.id.user_followers);
            userIdText = view.findViewById(R.id.user_id);

            followersLayout = view.findViewById(R.id.follwers_layout);

            followButton = view.findViewById(R.id.action_follow);
            unfollowButton = view.findViewById(R.id.action_unfollow);
            unblockButton = view.findViewById(R.id.action_unblock);
            requestedButton = view.findViewById(R.id.action_requested);

            followButton.setOnClickListener(this);
            unfollowButton.setOnClickListener(this);
            unblockButton.setOnClickListener(this);
            requestedButton.setOnClickListener(this);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = getAbsoluteAdapterPosition();
                    if (pos < 0) {
                        // A negative position means the holder is detached, so the position tagged
                        // at bind time is used.
                        pos = (int) view.getTag();
                    }

                    FollowerInfo item = getItem(pos);
                    if(item != null) {

                        // For a user found in the local blockers table, a Snackbar with the
                        // permission string followed by their name appears instead of the profile.
                        if (BlockersDatabase.getInstance()
                                .blockerDao().existsByUserId(item.getFollowerUserId())) {
                            Snackbar.make(v, context.getString(R.string.dont_have_permission_to_see_profile)
                                            + item.getFollowerUserName(),
                                    Snackbar.LENGTH_LONG)
                                    .show();
                        } else {
                            Intent intent = new Intent(context, UserActivity.class);
                            intent.putExtra("userid", item.getFollowerUserId());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }


        @Override
        public void onClick(View view) {
            // Falls back to the bind-time tag when the holder is detached. The item can still be
            // null for a placeholder, and each case checks for that before acting on it.
            int pos = getAbsoluteAdapterPosition();
            if (pos < 0) {
                pos = (int) itemView.getTag();
            }

            FollowerInfo item = getItem(pos);
            // Read fresh at click time for login state and user id; within this method it shadows
            // the adapter's session field.
            SessionPreferences session = new SessionPreferences();
            switch (view.getId()) {
                case R.id.action_requested:
                    // Signed-out users are sent to LoginActivity, and the row is not changed.
                    if (session.isLoggedIn()) {

                        // The buttons switch before the null check, so the row shows follow even
                        // when there is no item to act on.
                        followButton.setVisibility(View.VISIBLE);
                        unfollowButton.setVisibility(View.GONE);
                        requestedButton.setVisibility(View.GONE);

                        if (item != null) {
                            // Withdraws a pending request on the server and removes the id from
                            // the local followers table.
                            UserRelationActions.unfollowUser(session.getUserId(), item.getFollowerUserId());
                            followersDatabase.followersDao().delete(item.getFollowerUserId());
                            item.setFollowStatus("unfollowed");
                            // Posted after the local table changes and carries only the user id.
                            EventBus.getDefault().post(new UserRelationChangedEvent(item.getFollowerUserId()));
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;


                case R.id.action_follow:
                    if (session.isLoggedIn()) {
                        if (item != null) {
                            // The official account is followed directly; other users get a follow request
                            if (item.getFollowerUserId().equals("ID1234567890")) {

                                unfollowButton.setVisibility(View.VISIBLE);
                                followButton.setVisibility(View.GONE);

                                // Here, as in followUser, the target id comes before the session
                                // id; unfollowUser and unblockUser take the session id first.
                                UserRelationActions.followOfficialAccount(item.getFollowerUserId(), session.getUserId());
                                // Recorded in followings, so the next bind shows unfollow for this
                                // user.
                                followingsDatabase.followingsDao().insert(new Following(item.getFollowerUserId()));
                                item.setFollowStatus("followed");
                            } else {

                                followButton.setVisibility(View.GONE);
                                unfollowButton.setVisibility(View.GONE);
                                requestedButton.setVisibility(View.VISIBLE);
                                UserRelationActions.followUser(item.getFollowerUserId(), session.getUserId());
                                // Recorded in the followers table, so the next bind shows
                                // requested for this user.
                                followersDatabase.followersDao().insert(new Follower(item.getFollowerUserId()));
                                try {
                                    item.setFollowStatus("requested");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Posted for both branches, official account or not.
                            EventBus.getDefault().post(new UserRelationChangedEvent(item.getFollowerUserId()));
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;

                case R.id.action_unfollow:
                    if (session.isLoggedIn()) {

                        followButton.setVisibility(View.VISIBLE);
                        unfollowButton.setVisibility(View.GONE);
                        requestedButton.setVisibility(View.GONE);

                        if (item != null) {

                            // The same server call used to withdraw a request, but here the
                            // followings table is the one cleared.
                            UserRelationActions.unfollowUser(session.getUserId(), item.getFollowerUserId());
                            followingsDatabase.followingsDao().delete(item.getFollowerUserId());
                            item.setFollowStatus("unfollowed");
                            EventBus.getDefault().post(new UserRelationChangedEvent(item.getFollowerUserId()));
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;


                case R.id.action_unblock:
                    // Unlike the other three actions, unblocking needs no login check.
                    unblockButton.setVisibility(View.GONE);

                    if (item != null) {

                        // The id is removed from the local blocked-users table first, and the
                        // server is told afterwards.
                        BlockedUsersDatabase.getInstance().blockedUserDao().deleteByBlockedId(item.getFollowerUserId());
                        UserRelationActions.unblockUser(session.getUserId(), item.getFollowerUserId());
                        item.setBlockStatus("Unblocked");
                        // For a blocked row, bind left the status at unfollowed (or user on the
                        // session user's own row), so follow is what shows here. The follower
                        // count stays hidden until the row is bound again.
                        if (item.getFollowStatus().equals("followed")) {
                            unfollowButton.setVisibility(View.VISIBLE);
                        } else {
                            followButton.setVisibility(View.VISIBLE);
                        }

                        EventBus.getDefault().post(new UserRelationChangedEvent(item.getFollowerUserId()));
                    }
                    break;

            }
        }
    }


}
