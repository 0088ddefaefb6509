/*
 * Lists paged chat conversations with the sender's avatar and name, the last message, a relative
 * time and an unread dot. Binding also records on each ChatMessage whether its sender is in the
 * local followings store, and the row tap passes that status on. A tap either shows a Snackbar for
 * a blocked account or opens MsgActivity with the sender's details. For an unseen conversation it
 * then sends a seen update to the server in the background and hides the dot at once.
 * onCreateViewHolder stores the Context that Glide, the Snackbar text and the Intent use.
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
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.chat.ChatMessage;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.uiactivitis.user.MsgActivity;
import com.mivilix.utils.DateUtils;

import io.reactivex.rxjava3.core.SingleObserver;

public class MessagesAdapter extends PagingDataAdapter<ChatMessage, RecyclerView.ViewHolder> {

    private Context context;
    /**
     * One handle to the followings store, taken when the adapter is built and queried on every
     * bind.
     */
    private final FollowingsDatabase database = FollowingsDatabase.getInstance();

    public MessagesAdapter(DiffUtil.ItemCallback<ChatMessage> diffCallback) {
        super(diffCallback);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MessageViewHolder vh = (MessageViewHolder) holder;
        ChatMessage model = getItem(position);
        if (model != null) {
            vh.nameView.setText(model.getSenderName());
            // Hidden first because holders are recycled; otherwise a dot from another conversation
            // could stay visible.
            vh.unreadDot.setVisibility(View.GONE);
            // Marks the row when it is unseen and the chat id starts with the sender's id
            if (model.getViewStatus().equals("unseen")) {
                // The prefix is everything before the last underscore: for a chat id of "17_42_9"
                // it is "17_42", and it must equal the sender id for the dot to show.
                if (model.getChatId().substring(0, model.getChatId().lastIndexOf("_")).equals(model.getSenderId())) {
                    vh.unreadDot.setVisibility(View.VISIBLE);
                }
            }
            vh.timeView.setText(DateUtils.getRelativeTime(model.getTimeStamp()));
            vh.lastMsgView.setText(model.getMessage());
            Glide.with(context).load(model.getSenderThumb()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform().error(R.drawable.default_user)).into(vh.profileView);
            // Reset before the lookup so the status matches the followings store at each bind; the
            // row tap sends it to MsgActivity under "status".
            model.setFollowStatus("unfollow");
            if (database.followingsDao().exists(model.getSenderId())) {
                model.setFollowStatus("followed");
            }
            vh.itemView.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_msg_adapter, parent, false);
        return new MessageViewHolder(convertView);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView profileView;
        AppCompatTextView nameView, timeView, lastMsgView;
        View unreadDot;

        MessageViewHolder(View itemView) {
            super(itemView);
            profileView = itemView.findViewById(R.id.actioner_profile);
            nameView = itemView.findViewById(R.id.actioner_name);
            timeView = itemView.findViewById(R.id.noti_time);
            lastMsgView = itemView.findViewById(R.id.actioner_lastmsg);
            unreadDot = itemView.findViewById(R.id.actioner_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Falls back to the tag from onBindViewHolder when the holder has no adapter
                    // position.
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }
                    ChatMessage chatMessage = getItem(position);
                    if (chatMessage != null) {
                        // The comparison is exact and case-sensitive, so only the value "Blocked"
                        // keeps the chat from opening.
                        if (chatMessage.getAccountStatus().equals("Blocked")) {
                            Snackbar.make(v, context.getString(R.string.you_cant_msg) + chatMessage.getSenderName(), Snackbar.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(context, MsgActivity.class);
                            intent.putExtra("name", chatMessage.getSenderName());
                            intent.putExtra("status", chatMessage.getFollowStatus());
                            intent.putExtra("blockstatus", chatMessage.getBlockStatus());
                            intent.putExtra("profile", chatMessage.getSenderThumb());
                            intent.putExtra("senderid", chatMessage.getSenderId());
                            context.startActivity(intent);
                            if (chatMessage.getViewStatus().equals("unseen")) {
                                // The request runs on the io scheduler and its callbacks come back
                                // on the main thread, where both the result and any error are
                                // ignored.
                                ApiClient.getApiService().removeUnseen(MyApplication.getData(50), chatMessage.getMessageId(),"seen", chatMessage.getTimeStamp())
                                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new SingleObserver<String>() {
                                            @Override
                                            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {}

                                            @Override
                                            public void onError(Throwable e) {}

                                            @Override
                                            public void onSuccess(String responseResult) {                                                
                                            }
                                        });
                            }
                            // Hidden straight away, before the request completes; the model's view
                            // status is not changed, so a later bind decides the dot again from
                            // the data.
                            unreadDot.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
}
