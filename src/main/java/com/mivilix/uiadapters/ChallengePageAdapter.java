/*
 * Shows each ChallengeItem as a banner image loaded with Glide and opens ContentShowActivity with
 * the item's title when a banner is tapped. onCreateViewHolder stores the parent's context, which
 * bind and the click handler then use. Every element of items must be a ChallengeItem, since both
 * places cast to it.
 */
package com.mivilix.uiadapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.model.challenge.ChallengeItem;
import com.mivilix.uiactivitis.content.ContentShowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChallengePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;

    /**
     * The empty list is replaced by the constructor's list, which is held as given.
     */
    private List<Object> items = new ArrayList<>();

    public ChallengePageAdapter(List<Object> items) {
        this.items = items;

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the challenge_page_adapter layout.
        return super.getItemViewType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
        ChallengeItem item = (ChallengeItem) items.get(position);

        // The URL joins three parts in order: the text from ContentPagingAdapter.decodeText, the
        // value of MyApplication.getData(44) and the item's thumbnail. The progress drawable shows
        // until the image arrives, and fitCenter keeps the whole image in view.
        Glide.with(context)
                .load(ContentPagingAdapter.decodeText(ContentPagingAdapter.gets()) + MyApplication.getData(44) + item.getChallengeThumb())
                .apply(com.bumptech.glide.request.RequestOptions.fitCenterTransform()
                        .placeholder(R.drawable.progress_animation))
                .into(bannerHolder.bannerImage);



        bannerHolder.itemView.setTag(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_page_adapter, parent, false);
        return new BannerViewHolder(view);
    }


    public class BannerViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView bannerImage;


        BannerViewHolder(View view) {
            super(view);
            bannerImage = view.findViewById(R.id.banner);
            // A random colour picked once per holder, so a recycled holder keeps the same
            // background for every item it shows.
            bannerImage.setBackgroundColor(new Random().nextInt());



            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAbsoluteAdapterPosition();
                    // A negative position means the holder has none, so the position tagged at
                    // bind time is used.
                    if (position < 0) {
                        position = (int) view.getTag();
                    }
                    ChallengeItem item = (ChallengeItem) items.get(position);
                    context.startActivity(new Intent(context, ContentShowActivity.class)
                            .putExtra("name", item.getTitle()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });

        }
    }
}
