package com.mivilix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivilix.camera.activities.CameraActivity;
import com.mivilix.events.SearchVisibilityEvent;
import com.mivilix.events.NotificationEvent;
import com.mivilix.fragments.HomeFragment;
import com.mivilix.fragments.PopularFragment;
import com.mivilix.fragments.SearchFragment;
import com.mivilix.fragments.UserProfileFragment;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiactivitis.notification.NotiActivity;
import com.mivilix.utils.EventBusHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher screen: one container that shows one of the four pages (Popular, Home, Search,
 * Profile) at a time, and a bottom bar that switches them and opens the camera and the inbox.
 * The pages are added once and switched with show/hide, so each keeps its state.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order here is the index order of pages and TAB_IDS. After the activity is recreated,
     * these tags are the only way to find the pages again.
     */
    private static final String[] TAGS = {"popular", "home", "search", "profile"};
    private static final int[] TAB_IDS = {R.id.main_tab_popular, R.id.main_tab_home, R.id.main_tab_search,
            R.id.main_tab_profile};

    private final Fragment[] pages = new Fragment[4];
    /**
     * This is -1 only until onCreate picks the page on show. After that it always indexes pages.
     */
    private int current = -1;

    // Unread marks for the inbox rows, set by pushes that arrive while the app is open; the
    // extras NotiActivity reads.
    private boolean unreadFollow, unreadLike, unreadComment, unreadMessage, unreadOfficial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ContentPagingAdapter sizes its grid cards from this.
        MyApplication.screenWidth = getResources().getDisplayMetrics().widthPixels;

        FragmentManager manager = getSupportFragmentManager();
        int shown = 0;
        // On first launch, all four pages are added and all but page 0 are hidden. commitNow makes
        // them exist at once, so a tab tap can hide pages[current] straight away.
        if (savedInstanceState == null) {
            pages[0] = new PopularFragment();
            pages[1] = new HomeFragment();
            pages[2] = new SearchFragment();
            pages[3] = new UserProfileFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            for (int i = 0; i < pages.length; i++) {
                transaction.add(R.id.main_container, pages[i], TAGS[i]);
                if (i != shown) {
                    transaction.hide(pages[i]);
                }
            }
            transaction.commitNow();
        } else {
            // After recreation the fragment manager restores the pages itself, and adding new ones
            // would put duplicates in the container. The page that is not hidden becomes current.
            // If every page is hidden, page 0 is used.
            for (int i = 0; i < pages.length; i++) {
                pages[i] = manager.findFragmentByTag(TAGS[i]);
                if (!pages[i].isHidden()) {
                    shown = i;
                }
            }
        }
        current = shown;
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.main_tab_camera).setOnClickListener(this);
        findViewById(R.id.main_tab_inbox).setOnClickListener(this);
        markTab();
        EventBusHelper.registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        // The activity leaves the bus before super.onDestroy, so no push is delivered to a
        // destroyed screen.
        EventBusHelper.unregisterEventBus(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_tab_camera) {
            startActivity(new Intent(this, CameraActivity.class));
            return;
        }
        if (id == R.id.main_tab_inbox) {
            startActivity(new Intent(this, NotiActivity.class)
                    .putExtra("follow", unreadFollow)
                    .putExtra("like", unreadLike)
                    .putExtra("cmt", unreadComment)
                    .putExtra("msg", unreadMessage)
                    .putExtra("official", unreadOfficial));
            // The marks are cleared only after they are passed to the inbox. The next open shows
            // unread rows only for pushes that arrive after this one.
            unreadFollow = unreadLike = unreadComment = unreadMessage = unreadOfficial = false;
            ((TextView) findViewById(R.id.main_tab_inbox)).setText(R.string.main_inbox);
            return;
        }
        // An id that matches no tab does nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == id) {
                showPage(i);
            }
        }
    }

    private void showPage(int index) {
        // Tapping the tab already on show does nothing and posts no SearchVisibilityEvent.
        if (index == current) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .hide(pages[current])
                .show(pages[index])
                .commitNow();
        // This must be worked out before current changes, because afterwards pages[current] is the
        // new page.
        boolean searchChanged = pages[current] instanceof SearchFragment || pages[index] instanceof SearchFragment;
        current = index;
        markTab();
        // SearchFragment runs its carousel's auto-scroll only while it is the page on show.
        if (searchChanged) {
            EventBus.getDefault().post(new SearchVisibilityEvent(pages[index] instanceof SearchFragment));
        }
    }

    private void markTab() {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == current);
        }
    }

    /**
     * A push that arrived in the foreground marks the inbox row its text names (the same words
     * NotificationOpenedHandler routes by).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotification(NotificationEvent event) {
        String text = event.getText();
        // The first word found wins. For example, a text with both "like" and "follow" marks only
        // the like row. Text that matches no word counts as official.
        if (text.contains("like")) {
            unreadLike = true;
        } else if (text.contains("comment")) {
            unreadComment = true;
        } else if (text.contains("message")) {
            unreadMessage = true;
        } else if (text.contains("follow")) {
            unreadFollow = true;
        } else if (text.contains("accept")) {
            // An accepted request opens the following list, which has no inbox row.
            return;
        } else {
            unreadOfficial = true;
        }
        ((TextView) findViewById(R.id.main_tab_inbox)).setText(R.string.main_inbox_unread);
    }
}
