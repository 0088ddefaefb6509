/*
 * Shows one page of a swipeable feed: either a Google Mobile Ads native ad or a single video with
 * its owner, counters and action buttons. The host must call setContentData before the view is
 * created, because onCreateView and onViewCreated both branch on the stored content. For a video,
 * onViewCreated builds a looping ExoPlayer that reads through the app's shared media cache. It
 * then reads block, follow and like state from local databases to choose which icons show, and
 * reports a view to the server. Every button then lands in the single onClick switch. Network
 * calls go through ApiClient as RxJava singles, and deletions, reports, likes and draft posts are
 * broadcast to other screens as EventBus events.
 */
package com.mivilix.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.autolink.AutoLinkMode;
import com.mivilix.autolink.AutoLinkOnClickListener;
import com.mivilix.autolink.AutoLinkTextView;
import com.mivilix.callbacks.ResultCallback;
import com.mivilix.camera.activities.DuetActivity;
import com.mivilix.events.VideoRemovedEvent;
import com.mivilix.events.DraftPostedEvent;
import com.mivilix.events.LikeChangedEvent;
import com.mivilix.model.SimpleText;
import com.mivilix.model.chatcomment.ChatComment;
import com.mivilix.model.chatcomment.ChatCommentsResponse;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.followers.Follower;
import com.mivilix.rooms.followers.FollowersDatabase;
import com.mivilix.rooms.followings.Following;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.rooms.likes.Likes;
import com.mivilix.rooms.likes.LikesDatabase;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.content.ContentShowActivity;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.uiadapters.ReportAdapter;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.MediaPathUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.ScaleImageView;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Implements View.OnClickListener so that every action view registered in onViewCreated is
 * dispatched by view id through one onClick switch. An ad page registers only its back button, and
 * that uses a separate anonymous listener.
 */
public class VideoDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by every heart animation in likeVideo: the decelerating one drives the grow phase and
     * the accelerating one the shrink phase. They keep no per-animation state, so one static
     * instance of each is enough.
     */
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * A main-looper handler that drives the once-per-second seek bar refresh through
     * progressRunnable. onPause clears every pending callback on it, and onResume posts the
     * runnable again.
     */
    private Handler handler;
    private Runnable progressRunnable;
    /**
     * Created only for video pages in onViewCreated and left null on ad pages. This is why the
     * lifecycle methods check it for null before use.
     */
    private ExoPlayer player;
    private VideoInfo videoItem;
    /**
     * Set by setContentData and expected to be either a NativeAd or a VideoInfo. Anything that is
     * not a NativeAd is cast to VideoInfo. position is returned unchanged inside VideoRemovedEvent
     * so the feed knows which page to drop.
     */
    private Object content;
    private int position = 0;
    /**
     * Recreated each time the comment sheet opens. loadComments always appends to whichever
     * adapter is current, so an older sheet's adapter receives nothing new.
     */
    private MessagesListAdapter<ChatComment> commentsAdapter;
    private BottomSheetDialog commentSheet;
    private BottomSheetDialog reportSheet;
    private BottomSheetDialog interestSheet;
    private BottomSheetDialog otherReportSheet;
    /**
     * All five databases are fetched as singletons in onViewCreated. Their DAO calls are made
     * directly from click handlers and view setup on the main thread.
     */
    private BlockersDatabase blockersDb;
    private BlockedUsersDatabase blockedUsersDb;
    private FollowingsDatabase followingsDb;
    private FollowersDatabase followersDb;
    private LikesDatabase likesDb;
    private AppCompatActivity hostActivity;
    /**
     * Captured when the duet button is tapped and later handed to DuetActivity as the "duetWith"
     * extra by startDuetActivity.
     */
    private String duetUserId;
    private SessionPreferences session;
    PermanentPreferences prefs;
    private boolean darkMode;
    /**
     * seekBar has a maximum of 100, so its progress is the playback percentage. volumeBar shows a
     * short-lived volume estimate that resetVolumeBar clears to 0.
     */
    private MaterialProgressBar progressBar, seekBar, volumeBar;
    private ScaleImageView thumbView;
    /**
     * In every branch of onViewCreated, at most one of follow, unfollow, requested and unblock is
     * left visible. followOptionIcon is the small badge that switches between a plus and a check
     * drawable.
     */
    private AppCompatImageView followOptionIcon, followIcon, unfollowIcon, requestedIcon, unblockIcon;
    private AppCompatImageView heartView, likeIcon, likedIcon, playIcon;
    private PopupWindow popupWindow;
    /**
     * Absolute path of the file the download task saved for a duet. It is set in onPostExecute and
     * read by startDuetActivity.
     */
    private String videoPath;
    /**
     * Set when a download starts, so that the next onResume (after the share chooser or another
     * screen) keeps the current playback position instead of seeking to the default position.
     * onResume clears it after using it once.
     */
    private boolean skipNextResume = false;
    private MaterialButton postButton;
    private RelativeLayout indicatorLayout;
    AutoLinkTextView aboutText;
    /**
     * Both launchers are registered during onViewCreated. That call runs before the fragment is
     * started, which is when registerForActivityResult still accepts registrations.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    ActivityResultLauncher<Intent> shareLauncher;
    private AppCompatTextView shareCountView, likeCountView, commentCountView;
    /**
     * commentTotal is not a comment count: loadComments sets it to page + 1 after any non-empty
     * page. Example: page 0 returns rows, so commentTotal becomes 1; since 1 > 0, the next
     * load-more asks for page 1. likeCount starts from the server value and is then adjusted
     * locally on like and unlike.
     */
    private long commentTotal, likeCount = 0;
    /**
     * Shared by the share branch of onClick, DownloadVideoTask and shareVideo. Whichever of them
     * ran last decides the file that the next share or duet uses.
     */
    private File downloadedFile;
    /**
     * Set only by the back button. The download loop checks it for each chunk, and onPostExecute
     * checks it before doing any follow-up step.
     */
    private boolean downloadCancelled;

    /**
     * Keeps the host only when it is an AppCompatActivity, otherwise leaving hostActivity null.
     * The ad back button, the report confirmation dialog and the app open ad after sharing all use
     * this reference.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof AppCompatActivity) {
            hostActivity = (AppCompatActivity) context;
        }
        super.onAttach(context);
    }

    /**
     * The layout depends on the content type, so setContentData must already have been called.
     * With null content the video layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content instanceof NativeAd) {
            return inflater.inflate(R.layout.ad_unified, container, false);
        }
        return inflater.inflate(R.layout.fragment_content_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The asset views are registered on the NativeAdView and filled with the ad's text before
        // setNativeAd is called. That final call binds the ad to the view that holds those assets.
        if (content instanceof NativeAd) {
            NativeAdView adView = view.findViewById(R.id.ad_view);
            adView.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving an ad page goes through the host's back handling, the same way the
                    // video page's back button does.
                    hostActivity.onBackPressed();
                }
            });
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            // FIT_XY stretches the ad media to fill the view in both directions, ignoring its
            // aspect ratio.
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));

            NativeAd unifiedAd = (NativeAd) content;

            ((AppCompatTextView) adView.getHeadlineView()).setText(unifiedAd.getHeadline());
            ((AppCompatTextView) adView.getBodyView()).setText(unifiedAd.getBody());
            ((MaterialButton) adView.getCallToActionView()).setText(unifiedAd.getCallToAction());

            NativeAd.Image icon = unifiedAd.getIcon();
            // The icon asset is optional. It is made visible only when the ad supplies one, so
            // without an icon the view keeps whatever visibility the layout gives it.
            if (icon != null) {
                ((AppCompatImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            adView.setNativeAd(unifiedAd);
        } else {
            // Any content that is not a NativeAd is treated as a video. Another type would fail
            // here with a ClassCastException.
            videoItem = (VideoInfo) content;

            //Assign values to databases
            blockersDb = BlockersDatabase.getInstance();
            blockedUsersDb = BlockedUsersDatabase.getInstance();
            followingsDb = FollowingsDatabase.getInstance();
            followersDb = FollowersDatabase.getInstance();
            likesDb = LikesDatabase.getInstance();
            session = new SessionPreferences();
            prefs = new PermanentPreferences();
            // Dark mode is on only when the stored theme string equals "Dark" exactly. It chooses
            // the comment input text colour and the back icon in the free-text report sheet.
            darkMode = prefs.getTheme().equals("Dark");

            //Find views
            progressBar = view.findViewById(R.id.progress_bar);
            seekBar = view.findViewById(R.id.seek_bar);
            // A maximum of 100 matches the percentage that progressRunnable computes. For example,
            // 4500 ms into a 15000 ms clip sets progress 30.
            seekBar.setMax(100);
            volumeBar = view.findViewById(R.id.volume_bar);
            volumeBar.setProgress(0);
            thumbView = view.findViewById(R.id.thumb_view);

            // Glide refuses to start a load for a destroyed activity, so thumbnails are requested
            // only while the activity is not finishing.
            if (!requireActivity().isFinishing()) {
                Glide.with(requireActivity()).load(videoItem.getVideoThumbUrl()).into(thumbView);
            }
            indicatorLayout = view.findViewById(R.id.indicator_layout);

            //Show the gesture hint animation only the first time and hide it after 3 seconds
            if (!prefs.isFirstClick()) {
                indicatorLayout.setVisibility(View.VISIBLE);
                LottieAnimationView animationView = view.findViewById(R.id.animation_view);
                animationView.playAnimation();
                prefs.setFirstClick(true);

                // The handler is created on the thread that runs onViewCreated, the main thread,
                // so the delayed hide runs there too.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        animationView.cancelAnimation();
                        indicatorLayout.setVisibility(View.GONE);
                    }
                }, 3000);
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }

            //Create player
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new com.google.android.exoplayer2.upstream.DefaultAllocator(true, 16))
                    .setBufferDurationsMs(2000, 5000, 1500, 2000)
                    .setTargetBufferBytes(C.LENGTH_UNSET)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();

            PlayerView playerView = view.findViewById(R.id.player_view);
            playerView.setBackgroundColor(Color.TRANSPARENT);

            // The "lite" preference selects getVideoLink instead of getVideoUrl as the URL to
            // play.
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(prefs.isLite() ? videoItem.getVideoLink() : videoItem.getVideoUrl()));

            // The chain reads from MyApplication's shared mediaCache and fetches misses through a
            // default data source. That source wraps an HTTP source which follows redirects
            // between http and https. FLAG_IGNORE_CACHE_ON_ERROR makes reads bypass the cache
            // after a cache error, so playback continues from the network.
            com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory httpDataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
            com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(requireContext(), httpDataSourceFactory);
            com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory cacheDataSourceFactory = new com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory()
                    .setCache(MyApplication.getInstance().mediaCache)
                    .setUpstreamDataSourceFactory(dataSourceFactory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem);

            //Build player
            player = new ExoPlayer.Builder(requireContext())
                    .setLoadControl(loadControl)
                    .build();
            // Passing true resets the playback position to the start of the new source.
            // REPEAT_MODE_ALL then loops the single item.
            player.setMediaSource(mediaSource, true);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.prepare();
            // progressBar here works as the buffering spinner: it shows while buffering and hides
            // on ready or on error. The thumbnail covers the player until the first ready state.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY) {
                        progressBar.setVisibility(View.GONE);
                        thumbView.setVisibility(View.INVISIBLE);
                    }
                    if (state == Player.STATE_BUFFERING) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // If playback does end, this seeks to 1 ms and resumes. Setting progress to 0
                    // resets only the spinner's value, not the seek bar.
                    if (state == Player.STATE_ENDED) {
                        player.seekTo(1L);
                        player.setPlayWhenReady(true);
                        progressBar.setProgress(0);
                    }
                }
            });

            // EventLogger writes the player's analytics events to the log. The track selector
            // passed in is used only to describe the tracks.
            player.addAnalyticsListener(new com.google.android.exoplayer2.util.EventLogger(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(requireContext())));
            playerView.setPlayer(player);

            //Actions and assign interaction events
            view.findViewById(R.id.action_back).setOnClickListener(this);
            ImageView profileView = view.findViewById(R.id.profile_user);
            profileView.setOnClickListener(this);
            if (!requireActivity().isFinishing()) {
                Glide.with(requireActivity())
                        .load(videoItem.getUserThumb())
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_user)
                                .error(R.drawable.default_user))
                        .into(profileView);
            }
            AppCompatTextView nameView = view.findViewById(R.id.name_user);
            nameView.setOnClickListener(this);
            // The name is shown with a leading "@", while the profile intents use the raw user id.
            nameView.setText("@" + videoItem.getUserName());
            AppCompatTextView hashTagsView = view.findViewById(R.id.hash_tags);

            //Customize hashtags to clickable span
            String hashTag = videoItem.getHashTag();
            if (TextUtils.isEmpty(hashTag)) {
                hashTagsView.setVisibility(View.GONE);
            } else {
                hashTagsView.setVisibility(View.VISIBLE);

                // Text before the first "#" is dropped, because the loop starts at index 1.
                // Example: "#fun#dance" splits into "", "fun", "dance" and produces "#fun " and
                // "#dance ", each with a span carrying the tag without its "#".
                String[] split = hashTag.split("#");
                for (int i = 1; i < split.length; i++) {
                    SpannableString sp = new SpannableString("#" + split[i]);
                    HashtagSpan span = new HashtagSpan(split[i]);
                    sp.setSpan(span, 0, split[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hashTagsView.append(sp);
                    hashTagsView.append(" ");
                }
                // Without LinkMovementMethod the TextView does not route touches to the
                // ClickableSpans, so the hashtags would not react to taps.
                hashTagsView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            heartView = view.findViewById(R.id.heart);
            aboutText = view.findViewById(R.id.about_video);
            // Only hashtags and mentions are auto-linked in the description, and both are drawn
            // white.
            aboutText.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_MENTION);
            aboutText.setHashtagModeColor(ContextCompat.getColor(requireActivity(), R.color.white));
            aboutText.setMentionModeColor(ContextCompat.getColor(requireActivity(), R.color.white));
            aboutText.setText(videoItem.getAboutVideo());
            aboutText.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autolinkMode, String matchedText) {
                    // All whitespace is removed and then the leading "@" or "#" is dropped to get
                    // the target. Example: " @user42 " becomes "user42" and opens that profile,
                    // unless blockersDb records that user as a blocker, in which case only a
                    // snackbar appears.
                    String afterRemovingSpaces = matchedText.replaceAll("\\s", "");
                    if (afterRemovingSpaces.trim().startsWith("@")) {
                        if (blockersDb.blockerDao().existsByUserId(afterRemovingSpaces.trim().substring(1))) {
                            Snackbar.make(view, getString(R.string.dont_have_permission_to_see_profile) +
                                    afterRemovingSpaces.trim().substring(1), Snackbar.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(requireActivity(), UserActivity.class);
                            intent.putExtra("userid", afterRemovingSpaces.trim().substring(1));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else if (afterRemovingSpaces.trim().startsWith("#")) {
                        Intent intent = new Intent(requireActivity(), ContentShowActivity.class);
                        intent.putExtra("name", afterRemovingSpaces.trim().substring(1));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });

            shareCountView = view.findViewById(R.id.share_count);
            // Counts are shown in compact form by ImageUtils.formatCompactLong. likeCount is
            // copied into a field so later like and unlike taps can change it without reading
            // videoItem again.
            shareCountView.setText(ImageUtils.formatCompactLong(videoItem.getShareCount()));
            likeCountView = view.findViewById(R.id.like_count);
            likeCount = videoItem.getLikeCount();
            likeCountView.setText(ImageUtils.formatCompactLong(likeCount));
            commentCountView = view.findViewById(R.id.comment_count);
            commentCountView.setText(ImageUtils.formatCompactLong(videoItem.getCmtCount()));
            playIcon = view.findViewById(R.id.icon_play);
            view.findViewById(R.id.action_comment).setOnClickListener(this);
            view.findViewById(R.id.action_share).setOnClickListener(this);
            ImageView duetView = view.findViewById(R.id.action_duet);
            duetView.setOnClickListener(this);
            ImageView editView = view.findViewById(R.id.action_edit);
            editView.setOnClickListener(this);
            likedIcon = view.findViewById(R.id.action_liked);
            likedIcon.setOnClickListener(this);
            likeIcon = view.findViewById(R.id.action_like);
            likeIcon.setOnClickListener(this);
            ImageView reportView = view.findViewById(R.id.action_report);
            reportView.setOnClickListener(this);
            ImageView deleteView = view.findViewById(R.id.action_delete);
            deleteView.setOnClickListener(this);
            followOptionIcon = view.findViewById(R.id.follow_option);
            followIcon = view.findViewById(R.id.action_follow);
            followIcon.setOnClickListener(this);
            unfollowIcon = view.findViewById(R.id.action_unfollow);
            unfollowIcon.setOnClickListener(this);
            requestedIcon = view.findViewById(R.id.action_requested);
            requestedIcon.setOnClickListener(this);
            unblockIcon = view.findViewById(R.id.action_unblock);
            unblockIcon.setOnClickListener(this);
            postButton = view.findViewById(R.id.action_post);
            postButton.setOnClickListener(this);
            // These are defaults, and the block-and-follow check below overwrites them. A page
            // that turns out to be blocked keeps the "unfollowed" tag set here.
            followIcon.setVisibility(View.VISIBLE);
            requestedIcon.setVisibility(View.GONE);
            unfollowIcon.setVisibility(View.GONE);
            unblockIcon.setVisibility(View.GONE);
            // The extra field serves as this page's follow-state tag. The unblock handler later
            // reads it to decide which icon to restore.
            videoItem.setExtra("unfollowed");

            //Update follow/block status
            if (blockedUsersDb.blockedUserDao().existsByBlockedId(videoItem.getUserId())) {
                followIcon.setVisibility(View.GONE);
                followOptionIcon.setVisibility(View.GONE);
                unfollowIcon.setVisibility(View.GONE);
                requestedIcon.setVisibility(View.GONE);
                unblockIcon.setVisibility(View.VISIBLE);
            } else if (followingsDb.followingsDao().exists(videoItem.getUserId())) {
                followIcon.setVisibility(View.GONE);
                followOptionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check, requireActivity().getTheme()));
                unfollowIcon.setVisibility(View.VISIBLE);
                requestedIcon.setVisibility(View.GONE);
                unblockIcon.setVisibility(View.GONE);
                videoItem.setExtra("followed");
            } else if (followersDb.followersDao().exists(videoItem.getUserId())) {
                followIcon.setVisibility(View.GONE);
                followOptionIcon.setVisibility(View.GONE);
                unfollowIcon.setVisibility(View.GONE);
                requestedIcon.setVisibility(View.VISIBLE);
                unblockIcon.setVisibility(View.GONE);
                videoItem.setExtra("requested");
            } else {
                followIcon.setVisibility(View.VISIBLE);
                followOptionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.plus, requireActivity().getTheme()));
                unfollowIcon.setVisibility(View.GONE);
                requestedIcon.setVisibility(View.GONE);
                unblockIcon.setVisibility(View.GONE);
                videoItem.setExtra("unfollowed");
            }

            // Like state is keyed by the video URL, not the video id, matching what likeVideo
            // inserts and action_liked deletes.
            if (likesDb.likesDao().exists(videoItem.getVideoUrl())) {
                likedIcon.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(View.GONE);
            } else {
                likeIcon.setVisibility(View.VISIBLE);
                likedIcon.setVisibility(View.GONE);
            }

            // The owner sees edit and delete but no follow or report, and the post button only for
            // a draft. A session whose id equals "ID1234567890" sees delete instead of report. If
            // the session has no user id, the second equals call throws, and the catch leaves
            // report and delete as the layout defines them.
            try {
                if (videoItem.getUserId().equals(session.getUserId())) {
                    editView.setVisibility(View.VISIBLE);
                    followIcon.setVisibility(View.GONE);
                    followOptionIcon.setVisibility(View.GONE);
                    reportView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    if (videoItem.isDraft()) {
                        postButton.setVisibility(View.VISIBLE);
                    } else {
                        postButton.setVisibility(View.GONE);
                    }
                } else if (session.getUserId().equals("ID1234567890")) {
                    reportView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    reportView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Increment view counter
            try {
                // A view is counted once per view creation, not on each resume of the same page.
                updateCounter(videoItem.getVideoId(), "view_count");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Like or pause/play video
            GestureDetector gestureDetector = new GestureDetector(requireActivity(), new TapGestureListener());
            View box = view.findViewById(R.id.video_box);
            box.setClickable(true);
            box.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            //Use progress bar to show playback progress
            handler = new Handler(Looper.getMainLooper());
            // Percentage = position × 100 / duration. For example, 3000 ms of a 12000 ms clip
            // gives 25. The runnable posts itself again every second until onPause removes all
            // callbacks from the handler.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        seekBar.setProgress(Math.toIntExact(player.getCurrentPosition() * 100 / player.getDuration()));
                    }
                    handler.postDelayed(this, 1000);
                }
            };
            // The first tick runs almost at once, so the bar is set before the first full second
            // passes.
            handler.postDelayed(progressRunnable, 1);

            //Handle the results after user completed share action
            shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // An app open ad is requested whenever the share activity returns, whatever the
                    // result.
                    MyApplication.getInstance().showAppOpenAd(hostActivity);
                }
            });

            //Prompt user for permissions
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> permissions) {
                            // Handle permissions result
                            Boolean cameraGranted = permissions.get(Manifest.permission.CAMERA);
                            Boolean recordAudioPermissionGranted = permissions.get(Manifest.permission.RECORD_AUDIO);

                            if ((cameraGranted != null && cameraGranted) && (recordAudioPermissionGranted != null && recordAudioPermissionGranted)) {
                                startDuetActivity();
                            } else {
                                Toast.makeText(requireActivity(), R.string.grant_permission, Toast.LENGTH_LONG).show();
                            }

                        }
                    });
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Resource ids are not final constants in every build setup, so switching on them needs
        // the lint suppression above.
        switch (view.getId()) {
            case R.id.action_back:
                // Setting the flag makes a running DownloadVideoTask stop at its next chunk,
                // delete its partial file and skip the share or duet step.
                downloadCancelled = true;
                requireActivity().onBackPressed();
                break;

            case R.id.action_like:
                likeVideo();
                break;

            case R.id.action_comment:
                // The comment sheet opens only for a logged-in user. Anyone else is sent to
                // LoginActivity and the handler returns early.
                if (!session.isLoggedIn()) {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                    return;
                }

                // The page counter is held in a one-element array so the anonymous load-more
                // listener can increase it. Local variables it captures must stay effectively
                // final.
                final int[] commentPage = {0};
                commentSheet = new BottomSheetDialog(requireActivity());
                View sheetView = requireActivity().getLayoutInflater().inflate(R.layout.comment_bottom_sheet, null);
                commentSheet.setContentView(sheetView);
                commentSheet.show();
                LinearLayout layout = sheetView.findViewById(R.id.no_cmt_layout);
                MessagesList messagesList = sheetView.findViewById(R.id.messages_list);
                // The first page is requested before the adapter is created. This still works
                // because the RxJava result is delivered on the main thread, after this click
                // handler has returned and commentsAdapter has been set.
                loadComments(sheetView, videoItem.getVideoUrl(), 0, layout);
                // chatkit treats messages whose author id equals the first argument as outgoing.
                // Comment avatars are loaded with Glide as circles and fall back to the default
                // user image.
                commentsAdapter = new MessagesListAdapter<>("userID", new ImageLoader() {
                    @Override
                    public void loadImage(ImageView imageView, String url, Object payload) {
                        if (!requireActivity().isFinishing()) {
                            Glide.with(requireActivity()).load(url).apply(RequestOptions.circleCropTransform().error(R.drawable.default_user)).into(imageView);
                        }
                    }
                });

                messagesList.setAdapter(commentsAdapter);
                commentsAdapter.setLoadMoreListener(new MessagesListAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        // The next page is requested only while the last page that arrived was
                        // non-empty. Example: page 2 returns rows, so commentTotal = 3 > 2, and
                        // page 3 is requested. If page 3 is empty, commentTotal stays 3 and
                        // loading stops.
                        if (commentTotal > commentPage[0]) {
                            commentPage[0]++;
                            loadComments(sheetView, videoItem.getVideoUrl(), commentPage[0], layout);
                        }
                    }
                });
                commentsAdapter.setOnMessageClickListener(new MessagesListAdapter.OnMessageClickListener<ChatComment>() {
                    @Override
                    public void onMessageClick(ChatComment item) {
                        // Tapping a comment closes the sheet and opens the commenter's profile,
                        // unless the commenter is recorded as blocking this user.
                        commentSheet.dismiss();
                        if (blockersDb.blockerDao().existsByUserId(item.getCommenterId())) {
                            Snackbar.make(view,
                                    getString(R.string.dont_have_permission_to_see_profile) +
                                            item.getCommenterName(), Snackbar.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(requireActivity(), UserActivity.class);
                            intent.putExtra("userid", item.getCommenterId());
                            requireActivity().startActivity(intent);
                        }
                    }
                });
                commentsAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<ChatComment>() {
                    @Override
                    public void onMessageLongClick(ChatComment data) {
                        // A long press copies the comment text to the clipboard as plain text.
                        Toast.makeText(requireActivity(), "Copied", Toast.LENGTH_SHORT).show();
                        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", data.getText());
                        clipboard.setPrimaryClip(clip);
                    }
                });
                MessageInput input = sheetView.findViewById(R.id.input);
                // The input's text colour follows the theme flag, so typed text stays readable on
                // the sheet background.
                input.getInputEditText().setTextColor(getResources().getColor(darkMode ? R.color.white : R.color.black));
                input.setInputListener(new MessageInput.InputListener() {
                    @Override
                    public boolean onSubmit(CharSequence input) {
                        //Send message and update counter
                        commentCountView.setText(ImageUtils.formatCompactLong(videoItem.getCmtCount() + 1));
                        updateCounter(videoItem.getVideoId(), "cmt_count");
                        commentOnVideo(videoItem.getVideoUrl(), videoItem.getUserId(), session.getUserId(), input.toString());

                        if (layout.getVisibility() == View.VISIBLE) {
                            layout.setVisibility(View.GONE);
                        }
                        // The timestamp uses a millisecond-precision, date-then-time pattern in
                        // the device's default locale.
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
                        ChatComment newComment = new ChatComment(session.getUserId(), session.getName(), session.getPhoto(), input.toString(), time);
                        commentsAdapter.addToStart(newComment, true);
                        return true;
                    }
                });
                break;

            case R.id.action_follow:
                // The account with id "ID1234567890" is followed directly and recorded in
                // followingsDb, with the check badge shown. Any other account gets a follow
                // request: the requested icon shows and the id is recorded in followersDb.
                // Logged-out users are sent to login.
                if (session.isLoggedIn()) {
                    if (videoItem.getUserId().equals("ID1234567890")) {
                        followIcon.setVisibility(View.GONE);
                        followOptionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check, requireActivity().getTheme()));
                        unfollowIcon.setVisibility(View.VISIBLE);
                        UserRelationActions.followOfficialAccount(videoItem.getUserId(), session.getUserId());
                        followingsDb.followingsDao().insert(new Following(videoItem.getUserId()));
                        Toast.makeText(requireActivity(), R.string.following, Toast.LENGTH_SHORT).show();
                        videoItem.setExtra("followed");
                    } else {
                        Toast.makeText(requireActivity(), R.string.follow_request_sent, Toast.LENGTH_SHORT).show();
                        UserRelationActions.followUser(videoItem.getUserId(), session.getUserId());
                        followIcon.setVisibility(View.GONE);
                        unfollowIcon.setVisibility(View.GONE);
                        requestedIcon.setVisibility(View.VISIBLE);
                        videoItem.setExtra("requested");
                        followersDb.followersDao().insert(new Follower(videoItem.getUserId()));
                    }
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
                break;

            case R.id.action_edit:
                // Editing pauses playback and opens a sheet with the current description. On
                // update, the new text is shown locally before the server call, and the call's
                // result is not used.
                try {
                    player.setPlayWhenReady(false);
                    BottomSheetDialog editSheet = new BottomSheetDialog(requireActivity());
                    View editView = requireActivity().getLayoutInflater().inflate(R.layout.edit_bottom_sheet, null);
                    editSheet.setContentView(editView);
                    editSheet.show();
                    AppCompatEditText editText = editView.findViewById(R.id.edit_about);
                    editText.setText(aboutText.getText());
                    editView.findViewById(R.id.action_update).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            aboutText.setText(editText.getText());
                            editSheet.dismiss();
                            ApiClient.getService().updateAboutVideo(MyApplication.getData(49),
                                    editText.getText().toString(), String.valueOf(videoItem.getVideoId()))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new SingleObserver<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(@NonNull String s) {

                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {

                                        }
                                    });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.action_liked:
                // Unliking swaps the icons back, lowers the local count, removes the like record
                // keyed by URL and sends the unlike. The count goes down on every tap of this
                // icon.
                if (likeIcon.getVisibility() == View.GONE) {
                    likedIcon.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.VISIBLE);
                }
                likeCount--;
                likeCountView.setText(ImageUtils.formatCompactLong(likeCount));
                likesDb.likesDao().delete(videoItem.getVideoUrl());
                sendUnlike(videoItem.getVideoUrl(), videoItem.getUserId(), session.getUserId());
                break;

            case R.id.action_share:
                // The share count is shown as the stored value plus one. A file named after the
                // video URL is looked for under the save directory. Only if the path resolves
                // inside that directory and already exists is it shared at once; otherwise the
                // play link is downloaded, and onPostExecute shares the result.
                player.setPlayWhenReady(false);
                shareCountView.setText(ImageUtils.formatCompactLong(videoItem.getShareCount() + 1));
                File dir = new File(prefs.getPath());
                downloadedFile = new File(dir + "/" + videoItem.getVideoUrl());
                if (isInsideDir(dir, downloadedFile) && downloadedFile.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName() + ".provider", downloadedFile));
                    shareIntent.setType("video/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(shareIntent, "Share");
                    shareLauncher.launch(chooser);
                } else {
                    new DownloadVideoTask(view.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoItem.getVideoPlayLink());
                }
                updateCounter(videoItem.getVideoId(), "share_count");
                break;

            case R.id.action_duet:
                // A duet needs login. It downloads the video URL first and keeps the owner's id in
                // duetUserId for the DuetActivity intent.
                if (session.isLoggedIn()) {
                    try {
                        player.setPlayWhenReady(false);
                        duetUserId = videoItem.getUserId();
                        new DownloadVideoTask(view.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoItem.getVideoUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
                break;

            case R.id.action_requested:
                // A pending request is withdrawn with the same unfollow call used for unfollowing.
                // The local request record is removed and the plus badge comes back.
                if (session.isLoggedIn()) {
                    UserRelationActions.unfollowUser(session.getUserId(), videoItem.getUserId());
                    followIcon.setVisibility(View.VISIBLE);
                    followOptionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.plus, requireActivity().getTheme()));
                    unfollowIcon.setVisibility(View.GONE);
                    requestedIcon.setVisibility(View.GONE);
                    followersDb.followersDao().delete(videoItem.getUserId());
                    videoItem.setExtra("requested");
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
                break;

            case R.id.action_unfollow:
                // Unfollowing removes the local followings record and resets the tag to
                // "unfollowed", so a later unblock restores the follow icon.
                if (session.isLoggedIn()) {
                    Toast.makeText(requireActivity(), R.string.unfollowed, Toast.LENGTH_SHORT).show();
                    UserRelationActions.unfollowUser(session.getUserId(), videoItem.getUserId());
                    followIcon.setVisibility(View.VISIBLE);
                    followOptionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.plus, requireActivity().getTheme()));
                    unfollowIcon.setVisibility(View.GONE);
                    requestedIcon.setVisibility(View.GONE);
                    followingsDb.followingsDao().delete(videoItem.getUserId());
                    videoItem.setExtra("unfollowed");
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
                break;

            case R.id.profile_user:
            // The avatar and the name share one handler: log in first, then open the profile
            // unless the owner is recorded as blocking this user.
            case R.id.name_user:
                if (session.isLoggedIn()) {
                    if (blockersDb.blockerDao().existsByUserId(videoItem.getUserId())) {
                        Snackbar.make(view, getString(R.string.dont_have_permission_to_see_profile) + videoItem.getUserName(), Snackbar.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(requireActivity(), UserActivity.class);
                        intent.putExtra("userid", videoItem.getUserId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
                break;

            case R.id.action_report:
                // Playback pauses and the play icon shows even for logged-out users, before the
                // login check. The popup is anchored to the top-end corner, offset 40 and 100
                // pixels.
                player.setPlayWhenReady(false);
                playIcon.setVisibility(View.VISIBLE);
                if (session.isLoggedIn()) {
                    LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.popup, null);
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, 40, 100);
                    popupView.findViewById(R.id.action_report).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The "report_action" counter is raised as soon as Report is chosen in
                            // the popup, before any reason is picked.
                            updateCounter(videoItem.getVideoId(), "report_action");
                            popupWindow.dismiss();
                            reportSheet = new BottomSheetDialog(requireActivity());
                            View reportView = LayoutInflater.from(requireActivity()).inflate(R.layout.report_bottom_sheet, null);
                            reportSheet.setContentView(reportView);
                            reportSheet.show();
                            List<SimpleText> reasons = new ArrayList<>();
                            for (String report : requireActivity().getResources().getStringArray(R.array.report)) {
                                reasons.add(new SimpleText(report));
                            }
                            ReportAdapter reportAdapter = new ReportAdapter(reasons);
                            reportAdapter.setListener(new ReportAdapter.OnReportClickListener() {
                                @Override
                                public void onReasonSelected(int pos) {
                                    // The last entry of the report reason array opens a free-text
                                    // sheet. Any other entry is sent as the reason at once and
                                    // confirmed in a dialog; pressing OK posts VideoRemovedEvent
                                    // with this page's position so the feed can drop it.
                                    if (pos == reasons.size() - 1) {
                                        otherReportSheet = new BottomSheetDialog(requireActivity());
                                        View otherReportView = requireActivity().getLayoutInflater().inflate(R.layout.other_bottom_sheet, null);
                                        otherReportSheet.setContentView(otherReportView);
                                        otherReportSheet.show();
                                        AppCompatEditText editText = otherReportView.findViewById(R.id.action_edit);
                                        editText.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {
                                                // The enabled and disabled send views are swapped,
                                                // so a report can be sent only while the text field
                                                // is not empty.
                                                if (editable.length() > 0) {
                                                    otherReportView.findViewById(R.id.action_send_enable).setVisibility(View.VISIBLE);
                                                    otherReportView.findViewById(R.id.action_send_disable).setVisibility(View.GONE);
                                                } else {
                                                    otherReportView.findViewById(R.id.action_send_enable).setVisibility(View.GONE);
                                                    otherReportView.findViewById(R.id.action_send_disable).setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });

                                        otherReportView.findViewById(R.id.action_send_enable).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Toast.makeText(requireActivity(), editText.getText().toString(), Toast.LENGTH_SHORT).show();
                                                sendReportAction(videoItem.getVideoId(), editText.getText().toString());
                                                otherReportSheet.dismiss();
                                            }
                                        });
                                        AppCompatImageView back = otherReportView.findViewById(R.id.action_back);
                                        back.setImageDrawable(ResourcesCompat.getDrawable(getResources(), darkMode ? R.drawable.back_white : R.drawable.back, requireActivity().getTheme()));
                                        back.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                otherReportSheet.dismiss();
                                            }
                                        });
                                    } else {
                                        String reportAction = reasons.get(pos).getText();
                                        sendReportAction(videoItem.getVideoId(), reportAction);
                                        new AlertDialog.Builder(hostActivity)
                                                .setTitle("Report Inappropriate")
                                                .setMessage("Reported as " +
                                                        reportAction +
                                                        ". We will review this report within 24 hrs and if deemed inappropriate the post will be removed within that timeframe. " +
                                                        "We will also take actions against it's author if required")
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        EventBus.getDefault().post(new VideoRemovedEvent(position));
                                                    }
                                                }).setIcon(R.drawable.alert)
                                                .show();
                                    }
                                    // The reason list closes after either path. The free-text
                                    // sheet, if opened, stays on screen on its own.
                                    reportSheet.dismiss();
                                }
                            });
                            RecyclerView reportsRecycler = reportView.findViewById(R.id.recycler_report);
                            reportsRecycler.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
                            reportsRecycler.setAdapter(reportAdapter);
                        }
                    });
                    // "Not interested" is sent through the same report call, using the localized
                    // string itself as the action text.
                    popupView.findViewById(R.id.action_interest).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            interestSheet = new BottomSheetDialog(requireActivity());
                            View interestView = requireActivity().getLayoutInflater().inflate(R.layout.interest_bottom_sheet, null);
                            interestView.findViewById(R.id.interest_content).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Toast.makeText(requireActivity(), R.string.not_interested_in_the_content, Toast.LENGTH_SHORT).show();
                                    sendReportAction(videoItem.getVideoId(), requireActivity().getString(R.string.not_interested_in_the_content));
                                    interestSheet.dismiss();
                                }
                            });
                            interestSheet.setContentView(interestView);
                            interestSheet.show();
                        }
                    });
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
                break;

            case R.id.action_post:
                // The button is hidden and the toast shown straight away. The server call's
                // outcome is announced only through DraftPostedEvent.
                postButton.setVisibility(View.GONE);
                postToTimeline(videoItem.getVideoUrl());
                Toast.makeText(requireActivity(), R.string.video_posted_to_timeline, Toast.LENGTH_SHORT).show();
                break;

            case R.id.action_delete:
                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_entry_warning)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The name sent is the text after the last '/'. For example,
                                // "media/clip7.mp4" gives "clip7.mp4". With no '/', lastIndexOf
                                // returns -1 and the whole string is used.
                                String videoName = videoItem.getVideoUrl().substring(videoItem.getVideoUrl().lastIndexOf('/') + 1);
                                deleteVideo(videoName);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setIcon(R.drawable.alert)
                        .create();
                // AlertDialog buttons exist only once the dialog is shown, so their caps and
                // colours are set in the show listener and not right after create.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(requireActivity().getResources().getColor(R.color.red));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(requireActivity().getResources().getColor(R.color.black));
                    }
                });
                dialog.show();
                break;

            case R.id.action_unblock:
                // The block record is removed locally and on the server, and the tag picks the
                // icon to restore. A page created in the blocked state still has "unfollowed" from
                // the default, so it returns to the follow icon.
                blockedUsersDb.blockedUserDao().deleteByBlockedId(videoItem.getUserId());
                unblockIcon.setVisibility(View.GONE);
                Toast.makeText(requireActivity(), R.string.unblock, Toast.LENGTH_SHORT).show();
                UserRelationActions.unblockUser(session.getUserId(), videoItem.getUserId());
                if (videoItem.getExtra().equals("followed")) {
                    unfollowIcon.setVisibility(View.VISIBLE);
                    followOptionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.check, requireActivity().getTheme()));
                } else {
                    followIcon.setVisibility(View.VISIBLE);
                    followOptionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.plus, requireActivity().getTheme()));
                }
                break;
        }
    }

    /**
     * The VideoRemovedEvent event is posted on both success and error, so the feed reacts to this page's
     * position whatever the server replied.
     */
    public void deleteVideo(String videoName) {
        // Nothing is removed locally here. The feed acts on the posted event and uses this page's
        // position to drop it.
        ApiClient.getService().deleteUserVideo(MyApplication.getData(21), videoName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull String s) {
                        EventBus.getDefault().post(new VideoRemovedEvent(position));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        EventBus.getDefault().post(new VideoRemovedEvent(position));
                    }
                });
    }

    /**
     * This must be called before the fragment creates its view. pos is echoed back in VideoRemovedEvent
     * events.
     */
    public void setContentData(Object fetchedFeed, int pos) {
        content = fetchedFeed;
        position = pos;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only when the fragment is destroyed, not when its view is
        // destroyed, so it lives as long as the fragment instance.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops playback and removes every pending callback on the handler, which ends the
        // seek bar ticks until onResume posts them again.
        if (player != null) {
            player.setPlayWhenReady(false);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A host that implements ResultCallback is told on each resume which fragment is now
        // showing.
        if (requireActivity() instanceof ResultCallback) {
            ((ResultCallback) requireActivity()).onResult(this);
        }
        if (player != null) {
            playIcon.setVisibility(View.GONE);
            // Normally a resumed page restarts at its default position. After a download, the flag
            // keeps the current position once and is then cleared.
            if (!skipNextResume) {
                player.seekToDefaultPosition();
            } else {
                skipNextResume = false;
            }
            player.setPlayWhenReady(true);
            // Seek bar ticks restart one second after resuming.
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    private void checkPermissionsAndDuet() {
        // Runtime permission checks apply only from API 23. On older versions both permissions are
        // granted at install, so the duet starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || requireActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
            } else {
                startDuetActivity();
            }
        } else {
            startDuetActivity();
        }
    }

    /**
     * The host activity finishes after DuetActivity starts, so going back from the duet screen
     * does not return to this feed.
     */
    private void startDuetActivity() {
        Intent intent = new Intent(requireActivity(), DuetActivity.class);
        intent.putExtra("duetWith", duetUserId);
        intent.putExtra("videoPath", videoPath);
        requireActivity().startActivity(intent);
        requireActivity().finish();
    }

    /**
     * Canonical paths resolve ".." segments and links before comparing. The separator is added so
     * that a sibling such as "/data/videos2/a.mp4" is not counted as inside "/data/videos". Null
     * arguments and I/O errors return false.
     */
    private static boolean isInsideDir(File dir, File file) {
        if (dir == null || file == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The value "share" opens a system chooser; any other string is used as the package name of
     * one target app. Both launch through shareLauncher, so returning triggers the app open ad.
     */
    private void shareVideo(File downloadedFile, String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName() + ".provider", downloadedFile));
        switch (packageName) {
            case "share":
                Intent chooser = Intent.createChooser(shareIntent, "Share");
                shareLauncher.launch(chooser);
                break;
            default:
                shareIntent.setPackage(packageName);
                shareLauncher.launch(shareIntent);
                break;
        }
    }

    /**
     * actionId records which button started the download and decides what onPostExecute does with
     * the file. The task runs on the shared thread pool so it does not wait behind other
     * AsyncTasks.
     */
    private class DownloadVideoTask extends AsyncTask<String, Integer, String> {
        KProgressHUD progressHud;
        int actionId;

        private DownloadVideoTask(int actionId) {
            this.actionId = actionId;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                String downloadUrl = url.toString();
                File dir = new File(prefs.getPath());
                if (!dir.exists()) dir.mkdirs();
                // The file is named after the last path segment of the URL. If it already exists,
                // a non-null "already exist" message is returned, so onPostExecute still goes on
                // to share or duet with the existing file.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                downloadedFile = new File(dir, fileName);
                if (downloadedFile.exists()) {
                    return requireActivity().getString(R.string.already_exist);
                }
                // The data comes from url.openStream. The content length comes from a second
                // connection on the same URL, used only to turn the bytes written into a
                // percentage.
                InputStream inputStream = new BufferedInputStream(url.openStream());
                OutputStream outputStream = new FileOutputStream(downloadedFile);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(3000); //set timeout to 3 seconds
                con.setRequestMethod("GET");
                int fileLength = con.getContentLength();
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                // Data is copied in 1 KiB chunks. Cancellation is checked per chunk; the bytes
                // written so far are then deleted below, so a later share or duet downloads again.
                while ((count = inputStream.read(data, 0, 1024)) != -1) {
                    if (downloadCancelled) {
                        break;
                    }
                    total += count;
                    outputStream.write(data, 0, count);
                    // Example: after 524288 bytes of a 2097152-byte file, progress is 25.
                    int progress = (int) (total * 100 / fileLength);
                    publishProgress(progress);
                }
                con.disconnect();
                outputStream.close();
                inputStream.close();
                if (downloadCancelled) downloadedFile.delete();
            } catch (FileNotFoundException e) {
                // An HTTP not-found answer surfaces here as FileNotFoundException and yields null,
                // which onPostExecute reports as a failure.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download leaves no partial file to be taken for a complete one later.
                if (downloadedFile != null) downloadedFile.delete();
                return null;
            }
            // A failed download returns null instead, which onPostExecute reports.
            return requireActivity().getString(R.string.download_compeleted);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The download counter is raised for every finished task, whether it was cancelled,
            // failed or succeeded, because this comes before the checks below.
            updateCounter(videoItem.getVideoId(), "download_count");
            // A cancelled download stops here, before any share, duet or resume of playback.
            if (downloadCancelled) {
                return;
            }
            if (result == null) {
                progressHud.dismiss();
                Toast.makeText(requireActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                player.setPlayWhenReady(true);
                return;
            }
            // The path is checked again before the file is added to the media store and handed to
            // other apps.
            if (!isInsideDir(new File(prefs.getPath()), downloadedFile)) {
                progressHud.dismiss();
                return;
            }
            // Adding the file to the media store makes it appear in the device's media
            // collections.
            new MediaPathUtils(requireActivity()).addToMediaStore(downloadedFile);
            progressHud.dismiss();
            if (actionId == R.id.action_share) {
                shareVideo(downloadedFile, "share");
            } else if (actionId == R.id.action_duet) {
                videoPath = downloadedFile.getAbsolutePath();
                // After a 400 ms delay, the permission check runs, and the duet screen starts once
                // both permissions are held.
                new Handler().postDelayed(() -> {
                    checkPermissionsAndDuet();
                }, 400);
            } else {
                player.setPlayWhenReady(true);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The resume flag is set before the progress overlay appears, so returning from the
            // chooser or another screen keeps the playback position. The overlay cannot be
            // cancelled by the user and dims the screen by half.
            skipNextResume = true;
            progressHud = KProgressHUD.create(requireActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("Saving Video..")
                    .setCancellable(false)
                    .setDimAmount(0.5f)
                    .setDetailsLabel("0 %")
                    .show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The overlay's detail label shows the last published percentage, for example "25 %".
            progressHud.setDetailsLabel(values[0] + " %");
            super.onProgressUpdate(values);
        }
    }

    private void likeVideo() {
        // The like is recorded only if none exists for this URL. The server call needs login, but
        // the like counter, the local record and the higher count apply either way. The heart
        // animation below plays on every call, including double taps on a video already liked.
        if (!likesDb.likesDao().exists(videoItem.getVideoUrl())) {
            if (session.isLoggedIn()) {
                sendLike(videoItem.getVideoUrl(), videoItem.getUserId(), session.getUserId());
            }
            updateCounter(videoItem.getVideoId(), "like_count");
            if (likedIcon.getVisibility() == View.GONE) {
                likeIcon.setVisibility(View.GONE);
                likedIcon.setVisibility(View.VISIBLE);
                likesDb.likesDao().insert(new Likes(videoItem.getVideoUrl()));
            }
            likeCount++;
            likeCountView.setText(ImageUtils.formatCompactLong(likeCount));
        }

        heartView.setVisibility(View.VISIBLE);
        heartView.setScaleY(0.1f);
        heartView.setScaleX(0.1f);

        // The heart grows from 0.1 to full size in 300 ms, then shrinks to zero in another 300 ms,
        // and is hidden when the whole 600 ms set ends.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(heartView, "scaleY", 0.1f, 1f);
        scaleYAnim.setDuration(300);
        scaleYAnim.setInterpolator(decelerateInterpolator);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(heartView, "scaleX", 0.1f, 1f);
        scaleXAnim.setDuration(300);
        scaleXAnim.setInterpolator(decelerateInterpolator);

        ObjectAnimator scaleDown_y = ObjectAnimator.ofFloat(heartView, "scaleY", 1f, 0f);
        scaleDown_y.setDuration(300);
        scaleDown_y.setInterpolator(accelerateInterpolator);

        ObjectAnimator scaleDown_x = ObjectAnimator.ofFloat(heartView, "scaleX", 1f, 0f);
        scaleDown_x.setDuration(300);
        scaleDown_x.setInterpolator(accelerateInterpolator);

        animatorSet.playTogether(scaleYAnim, scaleXAnim);
        // The shrink pair is scheduled after the Y grow animation. Both grow animations have the
        // same duration, so the shrink starts when growing finishes.
        animatorSet.play(scaleDown_y).with(scaleDown_x).after(scaleYAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                heartView.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * The bar first shows an estimate of the new level, and the system then changes the volume
     * without a sound or vibration. Example: volume 9 of 15 gives 60, so volume up shows 66. Mute
     * only clears the bar, and every key code returns true.
     */
    public boolean handleVolumeKey(int keyCode) {
        AudioManager audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int i = currentVolume * 100 / maxVolume;
            if (volumeBar != null) {
                volumeBar.setProgress(i - 6);
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            resetVolumeBar();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int i = currentVolume * 100 / maxVolume;
            if (volumeBar != null) {
                volumeBar.setProgress(i + 6);
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            resetVolumeBar();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            volumeBar.setProgress(0);
        }
        return true;
    }

    /**
     * Each key press queues its own reset, so the bar clears 3 seconds after the latest press, and
     * earlier resets can clear it sooner.
     */
    private void resetVolumeBar() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (volumeBar != null) {
                    volumeBar.setProgress(0);
                }
            }
        }, 3000);
    }

    /**
     * The span keeps the tag without its "#" and opens ContentShowActivity with it as "name".
     * updateDrawState does not call the superclass, so the tag keeps the normal text colour and
     * has no underline.
     */
    class HashtagSpan extends ClickableSpan {
        String hashtag;

        HashtagSpan(String hashtag) {
            this.hashtag = hashtag;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(requireActivity(), ContentShowActivity.class);
            intent.putExtra("name", hashtag);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        public void updateDrawState(@NonNull TextPaint textPaint) {
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * onSingleTapConfirmed fires only once the detector rules out a double tap. A double tap to
     * like therefore never also toggles playback.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            likeVideo();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The play icon is shown while paused and hidden while playing, so it shows the state
            // the next tap will switch to.
            if (player.isPlaying()) {
                playIcon.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
                playIcon.setVisibility(View.GONE);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    private void loadComments(View sheetView, String videoName, int page, LinearLayout layout) {
        // Comments are requested by video URL and page number, together with the session user id.
        ApiClient.getService().getCommentsByVideoName(MyApplication.getData(28), videoName, session.getUserId(), page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ChatCommentsResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull ChatCommentsResponse data) {
                        // An empty first page shows the "no comments" layout. A non-empty page
                        // lets the load-more listener ask for the next one.
                        if (data.getProducts().size() == 0 && page == 0) {
                            layout.setVisibility(View.VISIBLE);
                        }
                        if (data.getProducts().size() > 0) {
                            commentTotal = page + 1;
                        }
                        // The progress spinner is hidden on both success and error. An error adds
                        // no rows and leaves commentTotal as it was.
                        commentsAdapter.addToEnd(data.getProducts(), true);
                        sheetView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        sheetView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                });
    }

    public void commentOnVideo(String videoName, String videoOwner, String currentUser, String comment) {
        // The result is not used. The comment count and the local copy were already shown by
        // onSubmit.
        ApiClient.getService().commentUserVideo(MyApplication.getData(24), videoOwner, currentUser, videoName, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull String s) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    public void sendLike(String videoName, String videoOwner, String currentUser) {
        // Both sendLike and sendUnlike name the video by URL and pass the owner and the current
        // user.
        ApiClient.getService().likeUserVideo(MyApplication.getData(22), videoOwner, currentUser, videoName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull String s) {
                        // LikeChangedEvent is posted on both success and error, so listeners refresh
                        // whatever the outcome.
                        EventBus.getDefault().post(new LikeChangedEvent());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        EventBus.getDefault().post(new LikeChangedEvent());
                    }
                });
    }

    public void sendUnlike(String videoName, String videoOwner, String currentUser) {
        // Like sendLike, this posts LikeChangedEvent on both outcomes. The icons and count were
        // already updated by the action_liked handler.
        ApiClient.getService().unLikeUserVideo(MyApplication.getData(23), videoOwner, currentUser, videoName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull String s) {
                        EventBus.getDefault().post(new LikeChangedEvent());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        EventBus.getDefault().post(new LikeChangedEvent());
                    }
                });
    }

    public void sendReportAction(long videoId, String action) {
        // The reason text, the not-interested string or the user's own words, is sent as the
        // action for this video id. The result is not used.
        ApiClient.getService().updateAction(MyApplication.getData(6), videoId, action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull String s) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    public void updateCounter(long videoId, String status) {
        // status names the counter to change. This class passes view_count, cmt_count, like_count,
        // share_count, download_count and report_action. The result is not used, so a failed
        // update changes nothing on screen.
        ApiClient.getService().updateDatabase(MyApplication.getData(5), videoId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull String s) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    public void postToTimeline(String videoName) {
        // The draft is identified by its video URL, and the posted event carries the same URL so
        // listeners can find the draft.
        ApiClient.getService().postDraftVideo(MyApplication.getData(40), videoName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull String s) {
                        // DraftPostedEvent is posted with false on both success and error. The post
                        // button has already been hidden.
                        EventBus.getDefault().post(new DraftPostedEvent(videoItem.getVideoUrl(), false));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        EventBus.getDefault().post(new DraftPostedEvent(videoItem.getVideoUrl(), false));
                    }
                });
    }
}
