/*
 * Pages LikeInfo records into a list of "likes your post" notifications, each showing the liker's
 * name in bold, the post thumbnail, the liker's round avatar and a relative time, and opens the
 * liker's profile on tap. PagingDataAdapter supplies items through getItem, which may return null
 * for a placeholder not yet loaded, so binding and clicks both check for null. The context
 * captured in onCreateViewHolder is shared by Glide loads, string lookups and the click's
 * startActivity.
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
import com.bumptech.glide.request.RequestOptions;
import com.mivilix.R;
import com.mivilix.likes.LikeInfo;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.utils.DateUtils;
import com.mivilix.utils.ImageUtils;

public class LikesAdapter extends PagingDataAdapter<LikeInfo, RecyclerView.ViewHolder> {
    Context context;

    /**
     * Item identity and content comparison for paging updates come from the caller's callback.
     */
    public LikesAdapter(DiffUtil.ItemCallback<LikeInfo> diffCallback) {
        super(diffCallback);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LikeViewHolder viewHolder = (LikeViewHolder) holder;
        LikeInfo info = getItem(position);

        if(info != null) {

            // The liker's name is wrapped in bold tags and passed through ImageUtils.fromHtml
            // together with the localised suffix.
            viewHolder.actorName.setText(ImageUtils.fromHtml("<b>" + info.getLikerName() + "</b> " + context.getString(R.string.likes_your_post)));
            Glide.with(context).load(info.getVideoThumbUrl()).into(viewHolder.thumbnail);
            // The circle crop gives the round avatar; if loading fails, Glide shows default_user
            // instead.
            Glide.with(context)
                    .load(info.getLikerThumb())
                    .apply(RequestOptions.circleCropTransform().error(R.drawable.default_user))
                    .into(viewHolder.profileImage);

            viewHolder.timeText.setText(DateUtils.getRelativeTime(info.getTimeStamp()));


            // Stored so the click handler can recover the position when the adapter reports none.
            viewHolder.itemView.setTag(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.likes_adapter, parent, false);

        return new LikeViewHolder(view);
    }

    public class LikeViewHolder extends RecyclerView.ViewHolder{
        AppCompatImageView profileImage,  thumbnail;
        AppCompatTextView actorName,   timeText;

        LikeViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.actioner_profile);

            actorName = itemView.findViewById(R.id.actioner_name);

            timeText = itemView.findViewById(R.id.noti_time);

            thumbnail = itemView.findViewById(R.id.video_thmb);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAbsoluteAdapterPosition();

                    if(position < 0){
                        position = (int) itemView.getTag();
                    }

                    LikeInfo likeInfo = getItem(position);
                    Intent intent = new Intent(context, UserActivity.class);

                    // For a placeholder item UserActivity is still started, but without a "userid"
                    // extra.
                    if(likeInfo != null) {
                        intent.putExtra("userid", likeInfo.getLikerId());
                    }

                    context.startActivity(intent);
                }
            });
        }
    }

}
