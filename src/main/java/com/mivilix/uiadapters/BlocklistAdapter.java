/*
 * Shows a paged list of blocked users, each row with an avatar, name and id, and lets the user
 * open a profile or unblock. onCreateViewHolder stores the parent's Context, which
 * onBindViewHolder and both click handlers reuse, so a holder must be created before anything is
 * bound or tapped. A row tap checks the local blockers store before opening UserActivity. The
 * unblock button deletes the local blocked-user row, then asks the server to unblock and refreshes
 * the paged list when that succeeds. Rows record their position as a tag on bind, and the click
 * handlers fall back to it when the holder has no adapter position.
 */
package com.mivilix.uiadapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagingDataAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.mivilix.R;
import com.mivilix.model.blocked.BlockedUser;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;

public class BlocklistAdapter extends PagingDataAdapter<BlockedUser, RecyclerView.ViewHolder> {

    private Context context;

    public BlocklistAdapter(DiffUtil.ItemCallback<BlockedUser> diffCallback) {
        super(diffCallback);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a BlockedViewHolder whatever the view
        // type is.
        BlockedViewHolder vh = (BlockedViewHolder) holder;
        BlockedUser item = getItem(position);
        vh.idView.setText(item.getBlockedId());
        vh.nameView.setText(item.getBlockedName());
        // A failed thumbnail load shows the default_user drawable inside the circular crop.
        Glide.with(context).load(item.getBlockedThumb()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform().error(R.drawable.default_user))
                .into(vh.profileView);
        // The tag is the fallback position the click handlers read when
        // getAbsoluteAdapterPosition() reports NO_POSITION.
        vh.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for Glide in onBindViewHolder and for the Snackbar text and the Intent in the row
        // click.
        context = parent.getContext();
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocklist_adapter, parent, false);
        return new BlockedViewHolder(convertView);
    }

    public class BlockedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatImageView profileView, unblockButton;
        AppCompatTextView nameView, idView;

        BlockedViewHolder(View itemView) {
            super(itemView);
            profileView = itemView.findViewById(R.id.user_list_profile);
            nameView = itemView.findViewById(R.id.user_list_name);
            idView = itemView.findViewById(R.id.user_id);
            unblockButton = itemView.findViewById(R.id.action_unblock);
            unblockButton.setOnClickListener(this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) is returned while the holder is not tied to a position, for
                    // instance during a pending layout; the position stored by onBindViewHolder is
                    // used instead.
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }
                    BlockersDatabase database = BlockersDatabase.getInstance();
                    BlockedUser item = getItem(position);
                    // getItem returns null for a paging placeholder, and then the tap does
                    // nothing.
                    if (item != null) {
                        // Users who blocked us cannot have their profile opened
                        if (database.blockerDao().existsByUserId(item.getBlockedId())) {
                            Snackbar.make(v, context.getString(R.string.dont_have_permission_to_see_profile) + item.getBlockedName(), Snackbar.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(context, UserActivity.class);
                            intent.putExtra("userid", item.getBlockedId());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            int position = getAbsoluteAdapterPosition();
            if (position < 0) {
                position = (int) itemView.getTag();
            }
            BlockedUser item = getItem(position);
            SessionPreferences sessionPreferences = new SessionPreferences();
            if (v.getId() == R.id.action_unblock) {
                if (item != null) {
                    // The local row is removed before the server call, and the error handler is
                    // empty, so when the request fails the local row stays deleted and the list is
                    // not refreshed.
                    BlockedUsersDatabase.getInstance().blockedUserDao().deleteByBlockedId(item.getBlockedId());
                    // The list reloads once the server has the unblock, so the rows and the items
                    // under them stay in step.
                    UserRelationActions.unblockUser(sessionPreferences.getUserId(), item.getBlockedId()).subscribe(answer -> refresh(), error -> { });
                }
            }
        }
    }
}
