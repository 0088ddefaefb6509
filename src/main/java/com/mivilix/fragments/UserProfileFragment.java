/*
 * Shows the signed-in user's profile from session preferences, or a retry panel when offline, or a
 * login prompt when signed out. refreshProfile picks that state and fills the views. It runs from
 * onViewCreated, from the retry button, when the login screen returns, on a LoginChangedEvent
 * delivered on the main thread, and on resume when the session is marked edited. When signed in it
 * builds a three-page pager for posts, likes and draft, and a page-change listener restyles the
 * custom tab views made in setupTabs. onAttach stores the host activity and passes this fragment
 * to ImageUtils.registerEvents; onDetach unregisters it.
 */
package com.mivilix.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivilix.events.LoginChangedEvent;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.SettingActivity;
import com.mivilix.uiactivitis.profile.ProfileEditActivity;
import com.mivilix.uiactivitis.user.UserListActivity;
import com.mivilix.uiadapters.TabPagerAdapter;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.NetworkUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileFragment extends Fragment implements View.OnClickListener {

    // UI
    private AppCompatImageView coverImage, profilePhoto, genderIcon;
    private AppCompatTextView nameText, followingLabel, followerLabel, followingCount, followerCount, idText, bioText, viewsCount, likesCount, sharesCount;
    private TabLayout tabLayout;
    private LinearLayout contentLayout, loginLayout, retryLayout;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;

    /**
     * Custom tab views built in setupTabs and restyled by the page-change listener; they stay null
     * until a signed-in refresh has run setupTabs.
     */
    private AppCompatTextView postsTab, draftTab, likesTab;

    /**
     * True when the stored theme equals "Dark"; it picks white over black for the app bar, the tab
     * indicator and the selected tab's text.
     */
    private boolean darkTheme;
    private SessionPreferences session;
    private NetworkUtils connectionChecker;
    private AppCompatActivity activity;
    /**
     * Registered near the end of onViewCreated and launched only by the login button; its callback
     * refreshes whatever the result code is.
     */
    private ActivityResultLauncher<Intent> loginLauncher;

    /**
     * Expects tabLayout to already hold three tabs from setupWithViewPager, since getTabAt(0..2)
     * is dereferenced directly. The starting styles match page 0 being selected: posts gets the
     * theme colour and its active icon, and the other two get dark gray and their disabled icons.
     */
    private void setupTabs() {
        postsTab = (AppCompatTextView) LayoutInflater.from(activity).inflate(com.mivilix.R.layout.custom_tab, null);
        postsTab.setText(com.mivilix.R.string.posts);
        postsTab.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
        postsTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.video_small, 0, 0, 0);
        postsTab.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(0).setCustomView(postsTab);

        likesTab = (AppCompatTextView) LayoutInflater.from(activity).inflate(com.mivilix.R.layout.custom_tab, null);
        likesTab.setText(com.mivilix.R.string.likes);
        likesTab.setTextColor(Color.DKGRAY);
        likesTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.likes_disable, 0, 0, 0);
        likesTab.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(1).setCustomView(likesTab);

        draftTab = (AppCompatTextView) LayoutInflater.from(activity).inflate(com.mivilix.R.layout.custom_tab, null);
        draftTab.setText(com.mivilix.R.string.draft);
        draftTab.setTextColor(Color.DKGRAY);
        draftTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.draft_disable, 0, 0, 0);
        draftTab.setGravity(Gravity.CENTER);
        tabLayout.getTabAt(2).setCustomView(draftTab);

        // The first child of a TabLayout is the strip holding the tab views. When it is a
        // LinearLayout, a 2-by-1 pixel light gray divider is drawn between tabs, inset by 30
        // pixels at each end.
        View slidingTabStrip = tabLayout.getChildAt(0);
        if (slidingTabStrip instanceof LinearLayout) {
            LinearLayout slidingTab = (LinearLayout) slidingTabStrip;
            slidingTab.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(getResources().getColor(com.mivilix.R.color.light_gray));
            divider.setSize(2, 1);
            slidingTab.setDividerPadding(30);
            slidingTab.setDividerDrawable(divider);
        }

    }

    /**
     * The order of addFragment fixes page indexes 0, 1 and 2, which must match the tab indexes in
     * setupTabs and the branches in onPageSelected. The child fragment manager makes the pages
     * children of this fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        PostFragment postFragment = new PostFragment();
        LikesFragment2 likesFragment = new LikesFragment2();
        DraftFragment draftFragment = new DraftFragment();
        adapter.addFragment(postFragment, getString(com.mivilix.R.string.posts));
        adapter.addFragment(likesFragment, getString(com.mivilix.R.string.likes));
        adapter.addFragment(draftFragment, getString(com.mivilix.R.string.draft));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onAttach(Context context) {
        // If the host is not an AppCompatActivity, activity stays null, and the later calls that
        // dereference it would fail.
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
        super.onAttach(context);
        ImageUtils.registerEvents(this);
    }

    @Override
    public void onClick(View clickedView) {
        Intent intent;
        // Routes clicks by view id. The edit action and the profile photo both open the edit
        // screen.
        switch (clickedView.getId()) {
            case com.mivilix.R.id.action_edit:
            case com.mivilix.R.id.user_profile_photo:
                startActivity(new Intent(this.activity, ProfileEditActivity.class));
                return;
            // Opens the user list for the session's user id, with extra "id" set to 1 from the
            // follower label and 0 from the following label.
            case com.mivilix.R.id.action_follower:
                intent = new Intent(this.activity, UserListActivity.class);
                intent.putExtra("userid", this.session.getUserId());
                intent.putExtra("id", 1);
                startActivity(intent);
                return;
            case com.mivilix.R.id.action_following:
                intent = new Intent(this.activity, UserListActivity.class);
                intent.putExtra("userid", this.session.getUserId());
                intent.putExtra("id", 0);
                startActivity(intent);
                return;
            case com.mivilix.R.id.user_profile_id:
                // The toast is shown before the user id is placed on the clipboard as plain text.
                Toast.makeText(this.activity, com.mivilix.R.string.copied, Toast.LENGTH_SHORT).show();
                ((ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", this.session.getUserId()));
                return;
            case com.mivilix.R.id.user_setting:
                startActivity(new Intent(this.activity, SettingActivity.class));
                return;
            // Shares a plain-text message that ends with a store link built from this app's
            // package name, through a chooser with a localized title.
            case com.mivilix.R.id.user_share:
                intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", getString(com.mivilix.R.string.check_out_app) + ": http://play.google.com/store/apps/details?id=" + this.activity.getPackageName());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getString(com.mivilix.R.string.share_with_friends)));
                return;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes while the view is
        // rebuilt, so onViewCreated runs again and reassigns every view field.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.mivilix.R.layout.fragment_user, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ImageUtils.unregisterEvents(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginChangedEvent event) {
        refreshProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The edited flag is cleared even when the activity is finishing, so a later resume does
        // not refresh for the same edit.
        if (session.isEdited()) {
            if (!activity.isFinishing()) {
                refreshProfile();
            }
            session.setEdited(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session object and the theme flag are read fresh on each view creation.
        session = new SessionPreferences();
        darkTheme = new PermanentPreferences().getTheme().equals("Dark");

        connectionChecker = new NetworkUtils(activity);

        appBarLayout = view.findViewById(com.mivilix.R.id.app_bar);
        appBarLayout.setBackgroundColor(darkTheme ? Color.BLACK : Color.WHITE);

        retryLayout = view.findViewById(com.mivilix.R.id.retry_layout);
        loginLayout = view.findViewById(com.mivilix.R.id.login_layout);
        contentLayout = view.findViewById(com.mivilix.R.id.fragment_container);

        // The retry button hides the retry panel itself, because the signed-in branch of
        // refreshProfile never hides it.
        view.findViewById(com.mivilix.R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                retryLayout.setVisibility(View.GONE);
                refreshProfile();
            }
        });
        view.findViewById(com.mivilix.R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loginLauncher.launch(new Intent(activity, LoginActivity.class));
            }
        });

        view.findViewById(com.mivilix.R.id.action_edit).setOnClickListener(this);

        profilePhoto = view.findViewById(com.mivilix.R.id.user_profile_photo);
        profilePhoto.setOnClickListener(this);

        genderIcon = view.findViewById(com.mivilix.R.id.user_gender);
        coverImage = view.findViewById(com.mivilix.R.id.header_cover_image);
        nameText = view.findViewById(com.mivilix.R.id.user_profile_name);
        idText = view.findViewById(com.mivilix.R.id.user_profile_id);
        bioText = view.findViewById(com.mivilix.R.id.user_profile_bio);

        followerCount = view.findViewById(com.mivilix.R.id.count_follower);
        followingCount = view.findViewById(com.mivilix.R.id.count_following);

        followerLabel = view.findViewById(com.mivilix.R.id.action_follower);
        followingLabel = view.findViewById(com.mivilix.R.id.action_following);

        viewsCount = view.findViewById(com.mivilix.R.id.count_views);
        likesCount = view.findViewById(com.mivilix.R.id.count_likes);
        sharesCount = view.findViewById(com.mivilix.R.id.count_shares);

        followerLabel.setOnClickListener(this);
        followingLabel.setOnClickListener(this);
        idText.setOnClickListener(this);

        view.findViewById(com.mivilix.R.id.user_setting).setOnClickListener(this);
        view.findViewById(com.mivilix.R.id.user_share).setOnClickListener(this);

        viewPager = view.findViewById(com.mivilix.R.id.viewpager);
        tabLayout = view.findViewById(com.mivilix.R.id.tabs);


        // Every view field and connectionChecker must be assigned above this call, since
        // refreshProfile reads them all.
        refreshProfile();

        // Registered after the first refresh; this is enough because the launcher is used only
        // from the login button's click, which cannot come before this method returns.
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                refreshProfile();
            }
        });
    }

    /**
     * Shows exactly one state: retry when offline, the login prompt when signed out, or the
     * profile and tabs otherwise. Offline takes priority.
     */
    public void refreshProfile() {
        if (!connectionChecker.isNetworkAvailable()) {
            retryLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else if (!session.isLoggedIn()) {
            loginLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            // Signed in and online: the profile header and tab content are shown and filled from
            // the session.
            loginLayout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            // formatCount is tried first for all five counts. If it throws, all five are narrowed
            // to int and shown through formatNumber instead, so some counts may be written twice.
            try {
                followerCount.setText(ImageUtils.formatCount(session.getFollowerCount()));
                followingCount.setText(ImageUtils.formatCount(session.getFollowingCount()));
                viewsCount.setText(ImageUtils.formatCount(session.getViews()));
                likesCount.setText(ImageUtils.formatCount(session.getLikes()));
                sharesCount.setText(ImageUtils.formatCount(session.getShares()));
            } catch (Exception e) {
                e.printStackTrace();
                followerCount.setText(ImageUtils.formatNumber((int) session.getFollowerCount()));
                followingCount.setText(ImageUtils.formatNumber((int) session.getFollowingCount()));
                viewsCount.setText(ImageUtils.formatNumber((int) session.getViews()));
                likesCount.setText(ImageUtils.formatNumber((int) session.getLikes()));
                sharesCount.setText(ImageUtils.formatNumber((int) session.getShares()));
            }

            // Image loads are skipped while the activity is finishing. The cover request is bound
            // to this fragment's lifecycle and the avatar request to the activity's.
            if (!activity.isFinishing()) {
                // The cover uses the same photo as the avatar, blurred with radius 25 and sampling
                // 10.
                Glide.with(this)
                    .load(session.getPhoto())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                    .into(coverImage);

                // The avatar is circle-cropped, with default_user shown both while loading and on
                // error.
                Glide.with(activity).load(session.getPhoto())
                    .apply(RequestOptions.circleCropTransform().placeholder(com.mivilix.R.drawable.default_user)
                        .error(com.mivilix.R.drawable.default_user))
                    .into(profilePhoto);
            }

            nameText.setText(session.getName());
            try {
                // Gender is compared after lowercasing, so "Male" and "MALE" both match. Any other
                // value leaves the icon unchanged, and a null gender throws and is only logged.
                if (session.getGender().toLowerCase().equals("male")) {
                    genderIcon.setImageResource(com.mivilix.R.drawable.male);
                }
                if (session.getGender().toLowerCase().equals("female")) {
                    genderIcon.setImageResource(com.mivilix.R.drawable.female);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            idText.setText(session.getUserId());
            try {
                // An empty bio shows the no_biodata text. Any exception, such as from a null bio,
                // falls back to the same text.
                bioText.setText(session.getBio().isEmpty() ? getString(com.mivilix.R.string.no_biodata) : session.getBio());
            } catch (Exception e) {
                bioText.setText(com.mivilix.R.string.no_biodata);
            }

            // With three pages and a limit of 3, all pages stay alive and are never recreated on
            // swipes.
            viewPager.setOffscreenPageLimit(3);
            // Each signed-in refresh creates a new adapter with fresh page fragments, and also
            // adds the tab and page listeners below once more.
            setupViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(darkTheme ? Color.WHITE : Color.BLACK);
            // setupWithViewPager rebuilds the tabs from the adapter's titles, dropping any custom
            // views, which is why setupTabs runs at the end.
            tabLayout.setupWithViewPager(viewPager);

            // Moves the pager to the selected tab's position, so tab index and page index must
            // line up.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Each branch styles exactly one tab as selected, with the theme colour and
                    // its active icon, and sets the other two to dark gray with their disabled
                    // icons. For example, swiping to page 1 makes likes black on a light theme and
                    // greys out posts and draft. Indexes outside 0 to 2 change nothing.
                    if (i == 0) {
                        postsTab.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                        postsTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.video_small, 0, 0, 0);

                        likesTab.setTextColor(Color.DKGRAY);
                        likesTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.likes_disable, 0, 0, 0);

                        draftTab.setTextColor(Color.DKGRAY);
                        draftTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.draft_disable, 0, 0, 0);
                    } else if (i == 1) {
                        postsTab.setTextColor(Color.DKGRAY);
                        postsTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.video_small_disable, 0, 0, 0);

                        likesTab.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                        likesTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.likes_enable, 0, 0, 0);

                        draftTab.setTextColor(Color.DKGRAY);
                        draftTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.draft_disable, 0, 0, 0);
                    } else if (i == 2) {
                        postsTab.setTextColor(Color.DKGRAY);
                        postsTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.video_small_disable, 0, 0, 0);

                        likesTab.setTextColor(Color.DKGRAY);
                        likesTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.likes_disable, 0, 0, 0);

                        draftTab.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                        draftTab.setCompoundDrawablesWithIntrinsicBounds(com.mivilix.R.drawable.draft_enable, 0, 0, 0);
                    }
                }

            });

            // Runs after setupWithViewPager so the custom views attach to the rebuilt tabs. Its
            // page-0 styling agrees with setupViewPager selecting item 0.
            setupTabs();
        }
    }

}
