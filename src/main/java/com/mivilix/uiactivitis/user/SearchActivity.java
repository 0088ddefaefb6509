/*
 * Builds the search screen: a pager holding the user and hashtag search fragments under a tab
 * strip, a search field above them, and a back control. After start-up the activity only writes
 * the query and never reads it, and both back paths end in the reverse slide.
 */
package com.mivilix.uiactivitis.user;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivilix.R;
import com.mivilix.fragments.SearchHashtagFragment;
import com.mivilix.fragments.SearchUserFragment;
import com.mivilix.livedata.StringLiveData;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiadapters.TabPagerAdapter;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;

/**
 * Search screen: a search field over two tabs, users and hashtags. Each change of the text is
 * posted to StringLiveData, which both tabs observe.
 */
public class SearchActivity extends BaseActivity {

    AppCompatEditText searchInput;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide override comes after super.onBackPressed, which finishes the activity, so it
        // applies to this closing screen.
        ActivityTransitions.transitionToPrevious(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActivityTransitions.transitionToNext(this);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (new PermanentPreferences().getTheme().equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }

        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar control goes through onBackPressed, so it gets the same reverse
                // slide as the hardware key.
                onBackPressed();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of adding sets the page index and the tab order: users at 0, hashtags at 1.
        adapter.addFragment(new SearchUserFragment(), getString(R.string.users));
        adapter.addFragment(new SearchHashtagFragment(), getString(R.string.hashtags));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // This runs after setAdapter, so it builds one tab per page, titled from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // The live data keeps the last query across screens; the field starts with it, so the
        // field and the lists agree.
        searchInput = findViewById(R.id.search_input);
        // The text is set before the watcher is attached, so this seeded value is not posted back.
        searchInput.setText(StringLiveData.getInstance().getValue());
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is posted on each edit: typing "ab" posts "a" and then
                // "ab", and clearing the field posts an empty string.
                StringLiveData.getInstance().postString(s.toString());
            }
        });
    }
}
