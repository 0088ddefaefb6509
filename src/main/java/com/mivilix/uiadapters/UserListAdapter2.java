/*
 * Pages FollowingInfo records into a user list where each row shows name, avatar and either a
 * follower count or, for blocked users, the user id, plus one action button chosen from follow,
 * unfollow, requested and unblock. Binding picks the button from the block status and two local
 * Room tables: the followings table marks users already followed, and the followers table marks
 * users with a pending follow request sent from here. Button clicks call UserRelationActions,
 * update the matching table and the item's follow status, then post a UserRelationChangedEvent on
 * EventBus. Tapping the row opens the user's profile unless the blockers table lists that user.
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
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.mivilix.R;
import com.mivilix.events.UserRelationChangedEvent;
import com.mivilix.following.FollowingInfo;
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

public class UserListAdapter2 extends PagingDataAdapter<FollowingInfo, RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Local record of followed users; membership makes binding show the unfollow button.
     */
    private final FollowingsDatabase followingsDatabase;
    /**
     * Used here as the record of pending follow requests: following a user inserts a row,
     * cancelling a request deletes it, and binding shows the requested button for members.
     */
    private final FollowersDatabase followersDatabase;
    private final SessionPreferences session;

    public UserListAdapter2(DiffUtil.ItemCallback<FollowingInfo> diffCallback) {
        super(diffCallback);

        this.followingsDatabase = FollowingsDatabase.getInstance();
        this.followersDatabase = FollowersDatabase.getInstance();
        // Both Room singletons are fetched once; every bind runs exists queries against them for
        // the row's user.
        session = new SessionPreferences();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder viewHolder = (UserViewHolder) holder;

        FollowingInfo followingInfo = getItem(position);

        if(followingInfo != null) {
            // Follow status is recomputed on every bind, starting from "unfollowed"; a blocked row
            // keeps that value, and only the branches below set "followed" or "requested".
            followingInfo.setFollowStatus("unfollowed");
            // Block status must be non-null; only the exact text "Blocked" selects the unblock
            // layout.
            if (followingInfo.getBlockStatus().equals("Blocked")) {
                viewHolder.followButton.setVisibility(View.GONE);
                viewHolder.unfollowButton.setVisibility(View.GONE);
                viewHolder.requestedButton.setVisibility(View.GONE);
                viewHolder.unblockButton.setVisibility(View.VISIBLE);
                viewHolder.followersLayout.setVisibility(View.GONE);
                viewHolder.userIdText.setVisibility(View.VISIBLE);
                viewHolder.userIdText.setText(followingInfo.getFollowingUserId());
                followingInfo.setFollowStatus(followingInfo.getFollowStatus());
            } else {
                viewHolder.unblockButton.setVisibility(View.GONE);
                viewHolder.followersLayout.setVisibility(View.VISIBLE);
                viewHolder.userIdText.setVisibility(View.GONE);

                try {
                    // The follower count arrives as text and is shown compactly; if parsing fails
                    // the exception is printed and the view keeps whatever text it showed before.
                    viewHolder.followersText.setText(ImageUtils.formatCompactLong(Long.parseLong(followingInfo.getFollower())));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Followed outranks requested: a user present in both tables shows the unfollow
                // button.
                if(followingsDatabase.followingsDao().exists(followingInfo.getFollowingUserId())) {
                    viewHolder.unfollowButton.setVisibility(View.VISIBLE);
                    viewHolder.requestedButton.setVisibility(View.GONE);
                    viewHolder.followButton.setVisibility(View.GONE);
                    followingInfo.setFollowStatus("followed");
                } else {
                    if(followersDatabase.followersDao().exists(followingInfo.getFollowingUserId())) {
                        viewHolder.requestedButton.setVisibility(View.VISIBLE);
                        viewHolder.followButton.setVisibility(View.GONE);
                        viewHolder.unfollowButton.setVisibility(View.GONE);
                        followingInfo.setFollowStatus("requested");
                    } else {
                        viewHolder.followButton.setVisibility(View.VISIBLE);
                        viewHolder.unfollowButton.setVisibility(View.GONE);
                        viewHolder.requestedButton.setVisibility(View.GONE);
                        followingInfo.setFollowStatus("unfollowed");
                    }
                }
            }


            viewHolder.nameText.setText(followingInfo.getFollowingUserName());
            Glide.with(context)
                    .load(followingInfo.getFollowingUserThumb())
                    .apply(RequestOptions.circleCropTransform().error(R.drawable.default_user))
                    .into(viewHolder.profileImage);

            // An exception from the id comparison, such as a null id, is printed and the row keeps
            // the state set above.
            try {
                // the signed-in user gets no follow actions on their own entry
                if (followingInfo.getFollowingUserId().equals(session.getUserId())) {
                    viewHolder.followButton.setVisibility(View.GONE);
                    viewHolder.unfollowButton.setVisibility(View.GONE);
                    // Only follow and unfollow are hidden here; the status "user" is not tested by
                    // any click branch.
                    followingInfo.setFollowStatus("user");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.itemView.setTag(position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved for Glide in onBindViewHolder and for starting activities from clicks.
        context = parent.getContext();
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userlist_adapter , parent, false);

        return new UserViewHolder(view);
    }

    /**
     * One listener serves all four action buttons and dispatches on the view id; the row itself
     * has its own listener set in the constructor.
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

            itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position;
                    position = getAbsoluteAdapterPosition();

                    // fall back to the position stored while binding
                    if(position < 0){
                        position = (int) itemView.getTag();
                    }

                    FollowingInfo followingInfo = getItem(position);

                    if (followingInfo != null) {
                        // Users listed in the blockers table cannot have their profile opened; a
                        // snackbar names the user instead.
                        if (BlockersDatabase.getInstance().blockerDao().existsByUserId(followingInfo.getFollowingUserId())) {
                            Snackbar.make(v, context.getString(R.string.dont_have_permission_to_see_profile) + followingInfo.getFollowingUserName(), Snackbar.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(context, UserActivity.class);
                            intent.putExtra("userid", followingInfo.getFollowingUserId());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }


        @Override
        public void onClick(View v) {
            int position;
            position = getAbsoluteAdapterPosition();

            if(position < 0){
                position = (int) itemView.getTag();
            }

            // Calls the outer adapter's getItem; info may be null for a placeholder, so each
            // branch checks it before use.
            FollowingInfo info = UserListAdapter2.this.getItem(position);
            // A fresh SessionPreferences shadows the adapter's field within this method.
            SessionPreferences session = new SessionPreferences();

            switch (v.getId()) {
                case R.id.action_follow:
                    // Logged-out users are sent to LoginActivity and nothing else changes.
                    if(session.isLoggedIn()) {
                        if(info != null) {
                            // this account is followed directly; any other user gets a follow request
                            if(info.getFollowingUserId().equals("ID1234567890")){
                                // Buttons are switched before the server call and the database
                                // write, so the row shows the new state at once.
                                followButton.setVisibility(View.GONE);
                                unfollowButton.setVisibility(View.VISIBLE);
                                UserRelationActions.followOfficialAccount(info.getFollowingUserId(), session.getUserId());
                                followingsDatabase.followingsDao().insert(new Following(info.getFollowingUserId()));
                                info.setFollowStatus("followed");
                            } else {
                                followButton.setVisibility(View.GONE);
                                unfollowButton.setVisibility(View.GONE);
                                requestedButton.setVisibility(View.VISIBLE);
                                UserRelationActions.followUser(info.getFollowingUserId(), session.getUserId());
                                // Inserting into the followers table makes later binds show this
                                // row as requested.
                                followersDatabase.followersDao().insert(new Follower(info.getFollowingUserId()));
                                try {
                                    info.setFollowStatus("requested");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Posted after either branch with the target id, so subscribers can
                            // refresh their view of this user.
                            EventBus.getDefault().post(new UserRelationChangedEvent(info.getFollowingUserId()));
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }


                    break;

                case R.id.action_unfollow:
                    if(session.isLoggedIn()) {
                        followButton.setVisibility(View.VISIBLE);
                        unfollowButton.setVisibility(View.GONE);
                        requestedButton.setVisibility(View.GONE);
                        if(info != null) {
                            // Takes the signed-in user's id first and the target second, the
                            // reverse of the argument order used for followUser.
                            UserRelationActions.unfollowUser(session.getUserId(), info.getFollowingUserId());
                            // Removing the followings row makes the next bind show follow, unless
                            // the followers table still holds this user, in which case it shows
                            // requested.
                            followingsDatabase.followingsDao().delete(info.getFollowingUserId());
                            info.setFollowStatus("unfollowed");
                            EventBus.getDefault().post(new UserRelationChangedEvent(info.getFollowingUserId()));
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;

                case R.id.action_unblock:
                    // Unlike the follow, unfollow and requested branches, this one does not
                    // consult isLoggedIn; it deletes the local blocked row, tells the server and
                    // marks the item Unblocked.
                    unblockButton.setVisibility(View.GONE);
                    if(info != null) {
                        BlockedUsersDatabase.getInstance().blockedUserDao().deleteByBlockedId(info.getFollowingUserId());
                        UserRelationActions.unblockUser(session.getUserId(), info.getFollowingUserId());
                        info.setBlockStatus("Unblocked");

                        // A row bound as blocked has status "unfollowed", set at the start of
                        // binding, so the follow button appears here; the follower count stays
                        // hidden until the row is bound again.
                        if(info.getFollowStatus().equals("followed")){
                            unfollowButton.setVisibility(View.VISIBLE);
                        } else {
                            followButton.setVisibility(View.VISIBLE);
                        }
                        EventBus.getDefault().post(new UserRelationChangedEvent(info.getFollowingUserId()));
                    }
                    break;

                case R.id.action_requested:
                    if(session.isLoggedIn()) {
                        followButton.setVisibility(View.VISIBLE);
                        unfollowButton.setVisibility(View.GONE);
                        requestedButton.setVisibility(View.GONE);
                        if(info != null) {
                            // Cancelling a request withdraws it on the server and removes the
                            // local row.
                            UserRelationActions.unfollowUser(session.getUserId(), info.getFollowingUserId());
                            // Deleting the followers row clears the pending-request mark, so the
                            // next bind shows the follow button.
                            followersDatabase.followersDao().delete(info.getFollowingUserId());
                            info.setFollowStatus("unfollowed");
                            EventBus.getDefault().post(new UserRelationChangedEvent(info.getFollowingUserId()));
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }

                    break;
            }
        }
    }

}
