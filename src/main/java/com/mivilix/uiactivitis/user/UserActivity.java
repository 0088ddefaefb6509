/*
 * Shows one user's profile screen and lets the viewer follow, unfollow, cancel a request, block,
 * unblock or message that user. onCreate takes the id from the "userid" extra and sets blockStatus
 * and followStatus from the local blocked-users table. It then binds the views, starts an
 * interstitial ad load and requests the profile. loadUserProfile fills the header and picks which
 * action button shows, using the local followings and followers tables. It builds the posts and
 * likes tabs only when the profile may be seen. onClick then changes the shared fields userId,
 * followStatus, blockStatus and followerCount, along with those local tables.
 */
package com.mivilix.uiactivitis.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.fragments.LikesFragment;
import com.mivilix.fragments.PostFragment2;
import com.mivilix.model.profile.ProfileItem;
import com.mivilix.model.profile.ProfileListResponse;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.followers.Follower;
import com.mivilix.rooms.followers.FollowersDatabase;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiactivitis.SettingActivity;
import com.mivilix.uiactivitis.profile.ProfileEditActivity;
import com.mivilix.uiactivitis.profile.ProfileViewActivity;
import com.mivilix.uiadapters.TabPagerAdapter;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class UserActivity extends BaseActivity implements View.OnClickListener {

    AppCompatTextView bioView,profileIdView,nameView;
    AppCompatImageView editButton,followButton,unfollowButton,unblockButton,requestedButton;
    AppCompatTextView followerCountView,followingCountView,likesCountView,viewsCountView,sharesCountView,followerButton,followingButton;
    AppCompatImageView profilePhotoView,genderIcon,coverImage;
    /**
     * userId first holds the "userid" extra and is replaced by the id the server returns once the
     * profile loads; userName and profileUrl are only set by that load.
     */
    String userId,userName,profileUrl;
    /**
     * Stays "unfollowed" unless onCreate finds a blocked-user row for this id, in which case it
     * takes the status saved in that row; the code only ever compares it with "followed".
     */
    String followStatus = "unfollowed";
    /**
     * Only the exact strings "Blocked" and "Unblocked" are used, and comparisons are
     * case-sensitive equals calls.
     */
    String blockStatus = "Unblocked";
    AppCompatTextView postsTab,likesTab;
    /**
     * isFollowing becomes true only in loadUserProfile, when a followings row exists, and the
     * privacy check later in that same callback reads it; darkTheme is set once in onCreate,
     * before any tab is built.
     */
    boolean isFollowing = false,darkTheme;
    /**
     * Replaced by a new window each time the more button is pressed; the popup's item listeners
     * dismiss whichever window is stored here.
     */
    PopupWindow popupWindow;
    SessionPreferences userPrefs;
    /**
     * Holds the server's follower count, and the follow and unfollow clicks adjust it locally by
     * one. For example, 41 becomes 42 after following the fixed id and goes back to 41 after
     * unfollowing.
     */
    private long followerCount = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BlockedUsersDatabase blockedUsersDb;
    private FollowersDatabase followersDb;
    private FollowingsDatabase followingsDb;
    /**
     * Stays null until an ad has loaded and again after the ad is dismissed, so showInterstitialAd
     * checks for null before using it.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    /**
     * Registered in onCreate, as the Activity Result API requires registration before the activity
     * is started; used only to open the profile photo viewer.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Puts icon-and-text views onto the two tabs and starts them in the posts-selected look. It
     * must run after setupViewPager, which assigns tabLayout and creates the two tabs through
     * setupWithViewPager; before that, tabLayout is null and getTabAt has no tabs to return.
     */
    private void setupTabs() {

        // Inflated with a null parent, so the tab layout's root attributes are not resolved
        // against a parent; the cast assumes custom_tab's root is an AppCompatTextView.
        postsTab = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        postsTab.setText(R.string.posts);
        postsTab.setTextColor(darkTheme? Color.WHITE : Color.BLACK);
        postsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_small, 0, 0);
        postsTab.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(0).setCustomView(postsTab);

        likesTab = (AppCompatTextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        likesTab.setText(R.string.likes);
        // The likes tab starts grey with its disabled icon, matching the look onPageSelected gives
        // position 0.
        likesTab.setTextColor(Color.DKGRAY);
        likesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.likes_disable, 0, 0);
        likesTab.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(1).setCustomView(likesTab);

        // The tab layout's first child is taken as the tab strip; if it is not a LinearLayout, no
        // dividers are drawn and nothing else changes.
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) tabStrip;
            // SHOW_DIVIDER_MIDDLE draws dividers only between children, so the two tabs get a
            // single divider.
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.light_gray));
            // The drawable's size sets the divider to 2 px wide and 1 px high, and
            // setDividerPadding insets it by 30 px at each end along the strip's height.
            drawable.setSize(2, 1);
            linearLayout.setDividerPadding(30);
            linearLayout.setDividerDrawable(drawable);
        }
    }

    /**
     * Attaches a posts fragment at position 0 and a likes fragment at position 1 to the pager,
     * then links the tab layout to it. The two listeners keep the tab views' colours and icons in
     * step with the current page.
     */
    private void setupViewPager(ViewPager viewPager) {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        PostFragment2 postFragment = new PostFragment2();
        LikesFragment likesFragment = new LikesFragment();
        adapter.addFragment(postFragment, getString(R.string.posts));
        adapter.addFragment(likesFragment, getString(R.string.likes));

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // tabLayout is looked up here, not in onCreate, so setupTabs depends on this method having
        // run first.
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(darkTheme? Color.WHITE : Color.BLACK);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the same index, since tab and page positions
                // are both 0 for posts and 1 for likes.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, so one of the two branches always runs. The
                // selected tab gets white or black text, depending on darkTheme, and its enabled
                // icon; the other gets dark grey text and its disabled icon.
                if (position == 0){
                    postsTab.setTextColor(darkTheme? Color.WHITE : Color.BLACK);
                    postsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_small, 0, 0);
                    likesTab.setTextColor(Color.DKGRAY);
                    likesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.likes_disable, 0, 0);

                } else if (position == 1){
                    postsTab.setTextColor(Color.DKGRAY);
                    postsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_small_disable, 0, 0);
                    likesTab.setTextColor(darkTheme? Color.WHITE : Color.BLACK);
                    likesTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.likes_enable, 0, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Does nothing when no ad is loaded yet, or when the loaded ad has already been shown, because
     * onAdShowedFullScreenContent clears the field.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(UserActivity.this);
        }
    }

    /**
     * Sends the block request with the given status, then unfollows and removes the local
     * followings row for otherId. The server reply is not read, so the two local steps run at once
     * without waiting for it.
     */
    public void blockAndUnfollow(String myId , String otherId , String status){
        ApiClient.getApi().blockUser(MyApplication.getData(36) , myId , otherId , status).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String res_message) {

            }

            @Override
            public void onError(Throwable e) {
            }
        });

        // Runs whether or not the block request succeeds, since it does not sit inside the
        // observer's callbacks.
        UserRelationActions.unfollowUser(myId , otherId);

        FollowingsDatabase.getInstance().followingsDao().delete(otherId);
    }

    /**
     * Asks for a new interstitial and stores it when it arrives. It is called once from onCreate,
     * and again from the content callback after each failed show or dismissal.
     */
    public void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        // On a load failure the field is cleared, so a later showInterstitialAd does nothing until a
        // new load succeeds.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, MyApplication.getInstance().interstitialUnitId, adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                interstitialAd = ad;
                // Failing to show an ad, and onAdDismissedFullScreenContent, both start a fresh load
                // so an ad is ready next time. onAdShowedFullScreenContent only clears the field.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the field while the ad is on screen means a second
                        // showInterstitialAd call, such as from a returning result, shows nothing.
                        interstitialAd = null;
                    }
                });
            }
        });
    }

    /**
     * Fills the screen from the first item of the response. An empty item list (no such user)
     * shows the same message as a failed request and leaves the views as they are.
     */
    public void loadUserProfile(String userId){
        // The request runs on the io scheduler, and its result is handled on the main thread, so
        // each view update below happens on the UI thread after onCreate has returned.
        ApiClient.getApi().getUserDataByUserId(MyApplication.getData(46) , userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ProfileListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ProfileListResponse body) {

                if (body.getProduct().isEmpty()) {
                    // Calling onError by hand sends the empty case to the same toast that a
                    // network failure shows.
                    onError(new IllegalStateException("no such user"));
                    return;
                }
                ProfileItem profileItem = body.getProduct().get(0);

                // From here on, userId is the server's login id rather than the intent extra.
                // Later clicks, the copy action and the saved session id all use this value.
                UserActivity.this.userId = profileItem.getLoginUserId();
                UserActivity.this.userName = profileItem.getLoginName();
                UserActivity.this.profileUrl = profileItem.getLoginThumb();

                try{

                    // All counts share one try block, so an exception from any getter or setText
                    // skips the counts after it and only prints the stack trace.
                    followerCount = profileItem.getFollower();

                    long totalViews = profileItem.getTotalView();

                    // The pro_view badge appears only above one million views; exactly 1,000,000
                    // does not show it, and nothing here hides it again.
                    if (totalViews>1000000){
                        findViewById(R.id.pro_view).setVisibility(View.VISIBLE);
                    }

                    likesCountView.setText(ImageUtils.formatCompactLong(profileItem.getTotalLike()));
                    viewsCountView.setText(ImageUtils.formatCompactLong(totalViews));
                    sharesCountView.setText(ImageUtils.formatCompactLong(profileItem.getTotalShare()));
                    followerCountView.setText(ImageUtils.formatCompactLong(followerCount));
                    followingCountView.setText(ImageUtils.formatCompactLong(profileItem.getFollowing()));

                } catch (Exception e){
                    e.printStackTrace();
                }

                // The image loads are skipped once the activity is finishing, because the response
                // can arrive after the user has left the screen.
                if (!UserActivity.this.isFinishing())
                {
                    // The same photo URL is used twice: blurred with radius 25 and sampling 10 for
                    // the cover, and circle-cropped for the avatar, with default_user both as
                    // placeholder and as error image.
                    Glide.with(UserActivity.this)
                            .load(profileUrl)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                            .into(coverImage);

                    Glide.with(UserActivity.this)
                            .load(profileUrl)
                            .apply(RequestOptions.circleCropTransform()
                                    .placeholder(R.drawable.default_user)
                                    .error(R.drawable.default_user)
                            )
                            .into(profilePhotoView);
                }

                // userPrefs.setId stores the viewed profile's id; PostFragment2 and LikesFragment
                // read it back.
                userPrefs.setId(UserActivity.this.userId);
                // These texts are set outside any try block, so they show even if a count above
                // failed.
                profileIdView.setText(UserActivity.this.userId);
                nameView.setText(UserActivity.this.userName);

                try{

                    // Button choice, in order: own profile shows edit; a blocked user shows
                    // unblock; a followings row shows unfollow and sets isFollowing; a followers
                    // row shows requested; otherwise follow shows. A user with both rows shows
                    // unfollow, because followings is checked first.
                    if (UserActivity.this.userId.equals(userPrefs.getUserId())){
                        followButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);

                        findViewById(R.id.user_msg).setVisibility(View.GONE);
                    } else {
                        if (blockStatus.equals("Blocked")){
                            followButton.setVisibility(View.GONE);
                            unblockButton.setVisibility(View.VISIBLE);
                        } else {
                            if (followingsDb.followingsDao().exists(UserActivity.this.userId)){
                                followButton.setVisibility(View.GONE);
                                unfollowButton.setVisibility(View.VISIBLE);
                                requestedButton.setVisibility(View.GONE);
                                isFollowing = true;
                            } else if (followersDb.followersDao().exists(UserActivity.this.userId)){
                                requestedButton.setVisibility(View.VISIBLE);
                                followButton.setVisibility(View.GONE);
                                unfollowButton.setVisibility(View.GONE);
                            } else {
                                followButton.setVisibility(View.VISIBLE);
                                unfollowButton.setVisibility(View.GONE);
                                requestedButton.setVisibility(View.GONE);
                            }
                        }
                    }

                    // For the fixed id, the message button is hidden as well, whatever button was
                    // chosen above.
                    if (UserActivity.this.userId.equals("ID1234567890")){
                        findViewById(R.id.user_msg).setVisibility(View.GONE);
                    }

                } catch (Exception e)
                {e.printStackTrace();}

                try
                {
                    // The gender check ignores case. Values other than male and female leave the
                    // layout's icon, and a null gender throws, which the catch only logs.
                    if (profileItem.getGender().toLowerCase().equals("male")){
                        genderIcon.setImageResource(R.drawable.male);
                    }
                    if (profileItem.getGender().toLowerCase().equals("female")){
                        genderIcon.setImageResource(R.drawable.female);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {

                    // An empty bio and a null bio both end up showing no_biodata; the null case
                    // gets there through the catch.
                    if (profileItem.getBio().equals(""))
                        bioView.setText(R.string.no_biodata);
                    else
                        bioView.setText(profileItem.getBio());
                } catch (Exception e){
                    bioView.setText(R.string.no_biodata);
                }

                // Private profiles show their tabs only to followers and to their owner
                if (profileItem.getAccountStatus().equals("public") || isFollowing || UserActivity.this.userId.equals(userPrefs.getUserId()) || followStatus.equals("followed"))
                {
                    // setupViewPager must come first, because it assigns tabLayout and creates the
                    // tabs that setupTabs fills.
                    setupViewPager(viewPager);
                    setupTabs();
                } else
                    findViewById(R.id.layout_private).setVisibility(View.VISIBLE);

                // Shows the ad only if the load started in onCreate has finished by the time the
                // profile arrives; otherwise nothing is shown.
                showInterstitialAd();

            }

            @Override
            public void onError(Throwable e) {

                // Failed requests and empty user lists both end here and leave every view in its
                // layout state.
                Toast.makeText(UserActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition helper runs after the default back handling has started finishing this
        // activity.
        ActivityTransitions.transitionToPrevious(this);
    }

    @Override
    public void onClick(@NonNull View view) {

        // Every clickable view bound in onCreate, except action_back, routes to this one method,
        // which dispatches on the view id.
        switch (view.getId())
        {
            case R.id.user_profile_id :

                Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies userId, which is the server's id once loading has finished or the intent
                // extra before that; "label" is only the clip's description.
                ClipData clip = ClipData.newPlainText("label", userId);
                clipboard.setPrimaryClip(clip);

                break;

            case R.id.action_back :

                // onCreate also gives action_back its own listener that calls onBackPressed, so
                // this case is reached only if that listener is replaced with this activity.
                onBackPressed();

                break;

            case R.id.action_edit : {
                startActivity(new Intent(this, ProfileEditActivity.class));
                break;
            }

            case R.id.action_follow: {

                // The fixed id is followed at once, with the unfollow button, a local row and the
                // count raised by one. Any other id only gets a request: the requested button
                // shows and a followers row is stored.
                if (userId.equals("ID1234567890")){

                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.VISIBLE);
                    requestedButton.setVisibility(View.GONE);

                    UserRelationActions.followOfficialAccount(userId ,userPrefs.getUserId());

                    // The followings row for this user is stored, so the next load's exists check
                    // in loadUserProfile finds it.
                    followingsDb.followingsDao().insert(new com.mivilix.rooms.followings.Following(userId));

                    // For example, a shown count of 41 becomes 42 here, and that value is also
                    // written to the session preferences.
                    followerCount = followerCount + 1;

                    try
                    {
                        followerCountView.setText(ImageUtils.formatCompactLong(followerCount));
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    userPrefs.setFollowerCount(followerCount);
                } else {
                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.GONE);
                    requestedButton.setVisibility(View.VISIBLE);

                    UserRelationActions.sendFollowRequest(userId , userPrefs.getUserId());

                    // This followers row is what loadUserProfile's second exists check finds, so
                    // the requested button comes back on the next visit.
                    followersDb.followersDao().insert(new Follower(userId));
                }

                break;
            }

            case R.id.action_following: {

                Intent in = new Intent(this, UserListActivity.class);

                in.putExtra("userid", userId);
                // Both list buttons open the same activity with this userId; the "id" extra is 0
                // for the following list and 1 for the follower list.
                in.putExtra("id", 0);

                startActivity(in);

                break;
            }

            case R.id.action_follower: {

                Intent in = new Intent(this, UserListActivity.class);

                in.putExtra("userid", userId);
                in.putExtra("id", 1);

                startActivity(in);

                break;
            }

            case R.id.user_more: {

                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.user_popup, null);
                // A new popup is built on each press, and popupWindow is pointed at it, so the
                // item listeners below dismiss this instance.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Being focusable lets the popup receive input, such as the back key, before the
                // activity behind it.
                popupWindow.setFocusable(true);
                // Placed 40 px from the right edge and 100 px from the top of the window that
                // holds the pressed view.
                popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 40, 100);

                // The own profile and the fixed id hide report and block. For other users
                // action_setting is hidden in both branches, and a blocked user gets unblock in
                // place of block.
                if (userId.equals(userPrefs.getUserId()) || userId.equals("ID1234567890")) {
                    popupView.findViewById(R.id.action_report).setVisibility(View.GONE);
                    popupView.findViewById(R.id.action_block).setVisibility(View.GONE);
                } else {
                    if (blockStatus.equals("Blocked")) {
                        popupView.findViewById(R.id.action_unblock).setVisibility(View.VISIBLE);
                        popupView.findViewById(R.id.action_block).setVisibility(View.GONE);
                        popupView.findViewById(R.id.action_setting).setVisibility(View.GONE);
                    } else
                        popupView.findViewById(R.id.action_setting).setVisibility(View.GONE);
                }

                popupView.findViewById(R.id.action_setting).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(UserActivity.this, SettingActivity.class));
                        popupWindow.dismiss();
                    }
                });

                popupView.findViewById(R.id.action_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(UserActivity.this, R.string.reported, Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                    }
                });

                popupView.findViewById(R.id.action_block).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The follow status at block time is saved in the blocked row; onCreate
                        // reads it back into followStatus on the next visit.
                        blockedUsersDb.blockedUserDao().insert(new BlockedUser(userId, followStatus));

                        // blockAndUnfollow also unfollows and removes the followings row, but the
                        // followerCount shown here is not lowered.
                        blockAndUnfollow(userPrefs.getUserId() , userId , followStatus);

                        Toast.makeText(UserActivity.this, R.string.blocked, Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();

                        // The local fields and buttons switch to the blocked state at once,
                        // without waiting for the server.
                        blockStatus = "Blocked";
                        followButton.setVisibility(View.GONE);
                        unfollowButton.setVisibility(View.GONE);
                        unblockButton.setVisibility(View.VISIBLE);
                    }
                });

                popupView.findViewById(R.id.action_unblock).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The local row is removed first, so reopening this profile no longer
                        // restores the blocked state.
                        blockedUsersDb.blockedUserDao().deleteByBlockedId(userId);

                        UserRelationActions.unblockUser(userPrefs.getUserId(), userId);

                        Toast.makeText(UserActivity.this, R.string.unblocked, Toast.LENGTH_SHORT).show();

                        blockStatus = "Unblocked";
                        popupWindow.dismiss();
                        unblockButton.setVisibility(View.GONE);
                        // The button restored here depends on followStatus, which comes from the
                        // blocked row read in onCreate, not on the local followings table.
                        if (followStatus.equals("followed"))
                            unfollowButton.setVisibility(View.VISIBLE);
                        else
                            followButton.setVisibility(View.VISIBLE);
                    }
                });

                break;
            }

            case R.id.user_msg: {
                Intent i = new Intent(this, MsgActivity.class);
                i.putExtra("name", userName);
                // The chat screen receives the current follow and block strings, plus the name,
                // photo URL and userId under the key "senderid".
                i.putExtra("status", followStatus);
                i.putExtra("blockstatus", blockStatus);
                i.putExtra("profile", profileUrl);
                i.putExtra("senderid", userId);
                startActivity(i);
                break;
            }

            case R.id.user_profile_photo : {

                // When ProfileViewActivity returns, any result, cancelled or not, tries to show an
                // interstitial ad.
                resultLauncher.launch(new Intent(this, ProfileViewActivity.class).putExtra("url", profileUrl));

                break;
            }

            case R.id.action_unfollow: {

                // The buttons switch to follow and the count drops by one, for example from 42 to
                // 41, before the followings row is deleted.
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.GONE);
                requestedButton.setVisibility(View.GONE);

                UserRelationActions.unfollowUser(userPrefs.getUserId(), userId);

                followerCount = followerCount - 1;

                try
                {
                    followerCountView.setText(ImageUtils.formatCompactLong(followerCount));
                } catch (Exception e){
                    e.printStackTrace();
                }

                userPrefs.setFollowerCount(followerCount);

                // Without this deletion, the next loadUserProfile would find the row and show
                // unfollow again.
                followingsDb.followingsDao().delete(userId);

                break;
            }

            case R.id.action_requested:{

                // Cancelling a request goes through the same unfollow call and deletes the
                // followers row that action_follow stored.
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.GONE);
                requestedButton.setVisibility(View.GONE);
                UserRelationActions.unfollowUser(userPrefs.getUserId(), userId);

                followersDb.followersDao().delete(userId);

                break;
            }

            case R.id.action_unblock: {

                // Same steps as the popup's unblock item, without a popup to dismiss. As the last
                // case, it needs no break.
                blockedUsersDb.blockedUserDao().deleteByBlockedId(userId);

                UserRelationActions.unblockUser(userPrefs.getUserId(), userId);

                Toast.makeText(UserActivity.this, R.string.unblocked, Toast.LENGTH_SHORT).show();

                blockStatus = "Unblocked";

                unblockButton.setVisibility(View.GONE);
                if (followStatus.equals("followed"))
                    unfollowButton.setVisibility(View.VISIBLE);
                else
                    followButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // These window flags are set before super.onCreate and setContentView. Content is laid out
        // under the status bar, and on API 21 and above the bar draws its own background in the
        // transparent colour; setStatusBarColor takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        ActivityTransitions.transitionToNext(this);

        userPrefs = new SessionPreferences();

        // Compared with the blocked rows below while it still holds the intent extra; the server's
        // id replaces it later.
        userId = getIntent().getStringExtra("userid");

        followingsDb = FollowingsDatabase.getInstance();
        followersDb = FollowersDatabase.getInstance();

        blockedUsersDb = BlockedUsersDatabase.getInstance();

        // A linear scan over all blocked rows, stopping at the first match. It must finish before
        // the profile callback, which reads blockStatus and followStatus.
        List<BlockedUser> blockedUsers = blockedUsersDb.blockedUserDao().getAll();
        for (BlockedUser blockedUser : blockedUsers){
            if (blockedUser.getBlockedId().equals(userId)){
                followStatus = blockedUser.getLastStatus();
                blockStatus = "Blocked";
                break;
            }
        }

        // Only the exact theme value "Dark" turns on the dark colours; anything else uses the
        // light ones.
        darkTheme = new PermanentPreferences().getTheme().equals("Dark");

        View appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setBackgroundColor(darkTheme? Color.BLACK : Color.WHITE);

        followButton = findViewById(R.id.action_follow);
        unfollowButton = findViewById(R.id.action_unfollow);
        editButton = findViewById(R.id.action_edit);
        unblockButton = findViewById(R.id.action_unblock);
        requestedButton = findViewById(R.id.action_requested);

        followButton.setOnClickListener(this);
        unfollowButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        unblockButton.setOnClickListener(this);
        requestedButton.setOnClickListener(this);

        findViewById(R.id.user_msg).setOnClickListener(this);

        profilePhotoView = findViewById(R.id.user_profile_photo);
        profilePhotoView.setOnClickListener(this);

        genderIcon = findViewById(R.id.user_gender);

        coverImage = findViewById(R.id.header_cover_image);

        nameView = findViewById(R.id.user_profile_name);

        profileIdView = findViewById(R.id.user_profile_id);
        profileIdView.setOnClickListener(this);

        bioView = findViewById(R.id.user_profile_bio);

        followerCountView = findViewById(R.id.count_follower);

        followingCountView = findViewById(R.id.count_following);

        likesCountView = findViewById(R.id.count_likes);
        viewsCountView = findViewById(R.id.count_views);
        sharesCountView = findViewById(R.id.count_shares);

        followerButton = findViewById(R.id.action_follower);
        followingButton = findViewById(R.id.action_following);

        followerButton.setOnClickListener(this);
        followingButton.setOnClickListener(this);

        findViewById(R.id.user_more).setOnClickListener(this);

        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only the pager is looked up here; its adapter and the tab layout are set up later, in
        // the profile callback, and only when the profile may be seen.
        viewPager = findViewById(R.id.viewpager);

        // The ad load starts before the profile request, so an ad may be ready by the time
        // showInterstitialAd runs at the end of a successful load.
        loadInterstitialAd();

        // Every view the callback touches is bound above this call, and the callback runs on the
        // main thread after onCreate returns.
        loadUserProfile(userId);

        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Any result from the photo viewer, including a cancel, leads here.
                showInterstitialAd();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // When the session's edited flag is set, the photo, name, bio and gender icon are redrawn
        // from SessionPreferences instead of the server response. This also happens on the first
        // resume after onCreate.
        if (userPrefs.isEdited()){

            // Same finishing check and Glide options as in loadUserProfile, so the refreshed
            // images match the ones loaded from the server.
            if (!UserActivity.this.isFinishing())
            {
                Glide.with(this)
                        .load(userPrefs.getPhoto())
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                        .into(coverImage);

                Glide.with(this)
                        .load(userPrefs.getPhoto())
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.default_user)
                                .error(R.drawable.default_user)
                        )
                        .into(profilePhotoView);
            }

            nameView.setText(userPrefs.getName());
            bioView.setText(userPrefs.getBio());

            // Same case-insensitive gender check as the profile load, but with no catch around it,
            // so a null stored gender throws here.
            if (userPrefs.getGender().toLowerCase().equals("male")){
                genderIcon.setImageResource(R.drawable.male);
            }
            if (userPrefs.getGender().toLowerCase().equals("female")){
                genderIcon.setImageResource(R.drawable.female);
            }

        }
    }
}
