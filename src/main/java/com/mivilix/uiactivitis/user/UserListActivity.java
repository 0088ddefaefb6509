package com.mivilix.uiactivitis.user;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivilix.R;
import com.mivilix.fragments.FollowersFragment;
import com.mivilix.fragments.FollowingFragment;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiadapters.TabPagerAdapter;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;

/**
 * Followings and followers of the user given by the "userid" extra, as two tabs. The "id" extra
 * picks the tab shown first: 0 for followings, 1 for followers.
 */
public class UserListActivity extends BaseActivity {

    /**
     * Kept so onResume can write it to the session again. It is null when the "userid" extra is
     * missing.
     */
    String userId;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ActivityTransitions.transitionToNext(this);

        // setStatusBarColor needs Lollipop. Only the exact value "Dark" selects the dark colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (new PermanentPreferences().getTheme().equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }

        // The toolbar must become the action bar first, or getSupportActionBar() returns null on
        // the next line.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // FollowingFragment and FollowersFragment read the listed user's id from the session, so
        // it is stored before they load.
        userId = getIntent().getStringExtra("userid");
        new SessionPreferences().setFuserId(userId);

        // Followings at index 0 and followers at index 1, as the "id" extra counts them.
        ViewPager viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FollowingFragment(), getString(R.string.following));
        adapter.addFragment(new FollowersFragment(), getString(R.string.followers));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after setAdapter, so the index counts the added pages. Without an "id" extra,
        // followings open first.
        viewPager.setCurrentItem(getIntent().getIntExtra("id", 0));
    }

    /**
     * Another list opened from a row stores its own user; coming back stores this one again, so a
     * refresh here lists the right user.
     */
    @Override
    public void onResume() {
        super.onResume();
        new SessionPreferences().setFuserId(userId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
