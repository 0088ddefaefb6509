/*
 * Binds paged VideoInfo items into a video card showing a thumbnail, the uploader's avatar and
 * name, the view count, a description, a title and a relative time. The layoutMode passed to the
 * constructor fixes the card variant for the whole adapter. Mode 1.1 hides the uploader and shows
 * the official block, 1.2 sets the thumbnail height to 280 dp on bind, 2 hides the uploader, and 3
 * hides it and gives every card a fixed size. A card tap adds one to the shown view count and
 * hands the item and its position to the OnItemClickListener, which must be set first.
 */
package com.mivilix.uiadapters;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagingDataAdapter;

import com.bumptech.glide.Glide;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.utils.DateUtils;
import com.mivilix.utils.DisplayUtils;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.Random;

public class ContentPagingAdapter extends PagingDataAdapter<VideoInfo, RecyclerView.ViewHolder> {

    Context context;
    double layoutMode=0.0;
    private final FrameLayout.LayoutParams itemLayoutParams;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(VideoInfo item, int position);
    }

    public ContentPagingAdapter(DiffUtil.ItemCallback<VideoInfo> diffCallback,double mode) {
        super(diffCallback);
        this.layoutMode = mode;
        // Built once and shared by every holder in mode 3. Width is a third of
        // MyApplication.screenWidth minus 2, height is half of it. For example, 900 gives 298 by
        // 450 px.
        itemLayoutParams = new FrameLayout.LayoutParams((MyApplication.screenWidth) / 3 - 2, (MyApplication.screenWidth) / 2);
    }

    public static native String gets();

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only binds positions below getItemCount(), so cards get type 0, and
        // onCreateViewHolder does not read the type.
        return (position == getItemCount()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder vh = (ContentViewHolder) holder;
        VideoInfo model = getItem(position);
        // Null means a paging placeholder; such a holder keeps whatever it showed before.
        if (model != null) {
            vh.nameView.setText(model.getUserName());
            // A formatting failure is logged and the count view keeps its previous text.
            try {
                vh.countView.setText(ImageUtils.formatCompactLong(model.getViewCount()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the height is set and it is not reset, which matches the mode being fixed for
            // the adapter's lifetime.
            if (layoutMode == 1.2) {vh.imageView.getLayoutParams().height = DisplayUtils.dpToPxRounded(280);}
            Glide.with(context).load(model.getUserThumb()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(vh.profileView);
            // The animated progress drawable shows until the thumbnail arrives, centre-cropped to
            // the view.
            Glide.with(context).load(model.getVideoThumbUrl()).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).placeholder(R.drawable.progress_animation)
                    .into(vh.imageView);
            vh.itemView.setTag(position);
            vh.descView.setText(model.getAboutVideo());
            vh.titleView.setText(model.getOfficialMsg());
            vh.timeView.setText(DateUtils.getRelativeTime(model.getTimeStamp()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_adapter, parent, false);
        return new ContentViewHolder(convertView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Decodes text that was Base64-encoded twice; returns null below API 19.
    public static String decodeText(String text) {
        text = ImageUtils.reverseString(text);
        text = StringUtils.removeUppercaseA(text);
        // Base64.decode throws IllegalArgumentException when the prepared text is not valid
        // Base64.
        byte[] encodeValue = Base64.decode(text, Base64.DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The first decode yields UTF-8 text that is itself Base64, so it is turned back into
            // a String and decoded a second time.
            byte[] decodeValue = Base64.decode(new String(encodeValue, StandardCharsets.UTF_8), Base64.DEFAULT);
            return new String(decodeValue, StandardCharsets.UTF_8);
        }
        return null;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nameView,  timeView, countView, titleView, descView;
        public AppCompatImageView imageView;
        public AppCompatImageView profileView;

        ContentViewHolder(View itemView) {
            super(itemView);
            nameView =itemView.findViewById(R.id.name);
            imageView=itemView.findViewById(R.id.imageView);
            // Each holder gets one random ARGB background, which shows behind the thumbnail while
            // it loads and stays with the holder when it is recycled.
            imageView.setBackgroundColor(new Random().nextInt());
            profileView=itemView.findViewById(R.id.user_profile);
            countView= itemView.findViewById(R.id.view_count);
            descView=itemView.findViewById(R.id.official_desc);
            titleView=itemView.findViewById(R.id.official_title);
            timeView=itemView.findViewById(R.id.official_time);

            if (layoutMode == 2 || layoutMode == 3) {
                profileView.setVisibility(View.INVISIBLE);
                nameView.setVisibility(View.INVISIBLE);
            }
            if(layoutMode ==1.1){profileView.setVisibility(View.INVISIBLE);
                nameView.setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.official_layout).setVisibility(View.VISIBLE);
            }
            if (layoutMode == 3) {
                // Replaces the inflated layout params, so the layout file's own card size does not
                // apply in this mode.
                itemView.setLayoutParams(itemLayoutParams);
            }
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }
                    VideoInfo videoInfo=getItem(position);
                    
                    if(videoInfo!=null){
                        try {
                            // Only the displayed text changes; the VideoInfo's own count is left
                            // as it is, so a rebind shows the original number again.
                            countView.setText(ImageUtils.formatCompactLong(videoInfo.getViewCount() + 1));
                        } catch (
                                Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The item may be null for a placeholder and is still passed on with its
                    // position.
                    listener.onItemClick(videoInfo, position);
                }
            });
        }
    }
}
