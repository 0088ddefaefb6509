/*
 * Shows paged VideoComment items: the commenter's name in bold before a fixed string, the comment
 * text, a relative time, a video thumbnail and a round avatar. Tapping a row opens UserActivity
 * for the commenter. getItem can return null for a placeholder; bind then leaves the row's views
 * as they were, and a click on such a row opens UserActivity without a user id. The context stored
 * in onCreateViewHolder is used by bind and by the click handler.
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
import com.mivilix.R;
import com.mivilix.model.comment.VideoComment;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.utils.DateUtils;
import com.mivilix.utils.ImageUtils;

public class CommentsAdapter extends PagingDataAdapter<VideoComment, RecyclerView.ViewHolder> {
    Context context;

    public CommentsAdapter(DiffUtil.ItemCallback<VideoComment> diffCallback) {
        super(diffCallback);
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the comments_adapter layout.
        return super.getItemViewType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        CommentViewHolder holder = (CommentViewHolder) viewHolder;
        // Null for a placeholder; asking PagingDataAdapter for an item can also make it load
        // nearby pages.
        VideoComment comment = getItem(position);
        if (comment != null) {
            // The name is wrapped in bold markup and parsed by ImageUtils.fromHtml, and the
            // comment_on_post string follows after a space.
            holder.nameText.setText(ImageUtils.fromHtml("<b>" + comment.getCommenterName() + "</b> " +
                    context.getString(R.string.comment_on_post)));
            holder.commentText.setText(comment.getComment());

            Glide.with(context)
                    .load(comment.getVideoThumbUrl())
                    .into(holder.videoThumb);

            // Circle-cropped, with default_user shown if the avatar fails to load.
            Glide.with(context)
                    .load(comment.getCommenterThumb())
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()
                            .error(R.drawable.default_user))
                    .into(holder.profileImage);

            holder.timeText.setText(DateUtils.getRelativeTime(comment.getTimeStamp()));
            // Read by the click handler when the holder has no adapter position.
            holder.itemView.setTag(position);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_adapter, parent, false);
        return new CommentViewHolder(view);
    }


    public class CommentViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView profileImage, videoThumb;
        AppCompatTextView nameText, timeText;
        AppCompatTextView commentText;


        CommentViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.actioner_profile);
            nameText = view.findViewById(R.id.actioner_name);
            timeText = view.findViewById(R.id.noti_time);
            videoThumb = view.findViewById(R.id.video_thmb);
            commentText = view.findViewById(R.id.actioner_comment);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAbsoluteAdapterPosition();
                    VideoComment comment;
                    // A negative position means the holder is detached, so the position tagged at
                    // bind time is used.
                    if (pos < 0) {
                        pos = (int) view.getTag();
                    }
                    comment = getItem(pos);

                    Intent intent = new Intent(context, UserActivity.class);
                    // With no comment at that position the activity still starts, only without the
                    // userid extra.
                    if (comment != null) {
                        intent.putExtra("userid", comment.getCommenterId());
                    }
                    context.startActivity(intent);
                }
            });



        }

    }


}
