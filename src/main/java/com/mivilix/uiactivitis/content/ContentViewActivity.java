package com.mivilix.uiactivitis.content;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.paging.PagingSource;
import androidx.viewpager2.widget.ViewPager2;

import com.mivilix.R;
import com.mivilix.callbacks.ResultCallback;
import com.mivilix.events.VideoRemovedEvent;
import com.mivilix.fragments.VideoDetailFragment;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.paging.ContentPagingSource;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiadapters.ListFragmentAdapter;
import com.mivilix.utils.ImageUtils;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Full-screen vertical pager of the videos a list screen handed over through {@link ListLiveData},
 * opened at the tapped position. When the user nears the end, further pages of the same feed are
 * loaded with the (From, Query, Category, UserId) tuple the list screen paged with.
 */
public class ContentViewActivity extends BaseActivity implements ResultCallback {

    // Pages of the feed hold 20 items, as in ContentViewModel's paging config.
    private static final int PAGE_SIZE = 20;

    private ViewPager2 viewPager;
    private ListFragmentAdapter adapter;

    // Mutable copy of the handed-over list: removeItem takes pages out of it.
    private final List<Object> items = new ArrayList<>();
    private final Set<Long> videoIds = new HashSet<>();

    // The page that is resumed, reported by each VideoDetailFragment in onResume.
    private VideoDetailFragment current;

    private ContentPagingSource pagingSource;
    private Long nextPage;
    private boolean loading;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_view);
        ImageUtils.registerEventBus(this);

        int position = getIntent().getIntExtra("Position", 0);
        String query = getIntent().getStringExtra("Query");
        String userId = getIntent().getStringExtra("UserId");
        String category = getIntent().getStringExtra("Category");
        String from = getIntent().getStringExtra("From");
        int pageNumber = getIntent().getIntExtra("PageNumber", 0);

        List<VideoInfo> list = ListLiveData.getInstance().getValue();
        if (list != null) {
            for (VideoInfo videoInfo : list) {
                // Null entries and repeated video ids are skipped. videoIds always holds the id of
                // every item in the list.
                if (videoInfo != null && videoIds.add(videoInfo.getVideoId()))
                    items.add(videoInfo);
            }
        }

        // Same arguments as ContentViewModel.fetchPages(From, Query, Category, UserId) gives its
        // source, so the pages come with the same filtering. Pages already in the list are skipped
        // by video id.
        pagingSource = new ContentPagingSource(from, query, category, userId);
        // The next page is the later of the handed-over page number and the list size divided by
        // 20 (integer division). With 45 items and PageNumber 1, max(1, 2) = 2.
        nextPage = (long) Math.max(pageNumber, items.size() / PAGE_SIZE);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = new ListFragmentAdapter(this, items);
        viewPager.setAdapter(adapter);
        // false jumps straight to the tapped video without scrolling through the others.
        viewPager.setCurrentItem(position, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Loads once the user is within the last three videos. With 40 items, position 37
                // starts a load.
                if (position >= items.size() - 3)
                    loadMore();
            }
        });
        // The callback was registered after setCurrentItem, so the start position is checked here.
        if (position >= items.size() - 3)
            loadMore();
    }

    /**
     * Loads the next page of the feed and appends the videos that are not in the list yet.
     */
    private void loadMore() {
        // One load at a time. A null nextPage means the feed has no further pages.
        if (loading || nextPage == null)
            return;
        loading = true;
        // Appends from nextPage with 20 items and no placeholders.
        disposable = pagingSource.loadSingle(new PagingSource.LoadParams.Append<>(nextPage, PAGE_SIZE, false))
                .subscribe(new Consumer<PagingSource.LoadResult<Long, VideoInfo>>() {
                    @Override
                    public void accept(PagingSource.LoadResult<Long, VideoInfo> result) {
                        loading = false;
                        // For a result other than a page, nextPage is kept, so the next page
                        // change asks for the same page again.
                        if (!(result instanceof PagingSource.LoadResult.Page))
                            return;
                        PagingSource.LoadResult.Page<Long, VideoInfo> page =
                                (PagingSource.LoadResult.Page<Long, VideoInfo>) result;
                        int start = items.size();
                        for (VideoInfo videoInfo : page.getData()) {
                            if (videoIds.add(videoInfo.getVideoId()))
                                items.add(videoInfo);
                        }
                        // A null next key ends the loading for good.
                        nextPage = page.getNextKey();
                        // When every video in the page was already in the list, the next page is
                        // asked for at once. This stops when nextPage becomes null.
                        if (items.size() > start)
                            adapter.notifyItemRangeInserted(start, items.size() - start);
                        else
                            loadMore();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // After an error nextPage is unchanged, and the next page selection
                        // retries it.
                        loading = false;
                    }
                });
    }

    @Override
    public void onResult(VideoDetailFragment fragment) {
        current = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys go to the resumed page, and its answer decides whether the key is
        // consumed. Before any page has resumed, the system handles them.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) && current != null)
            return current.handleVolumeKey(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /* posted by a page after its video was reported or deleted;
       takes that page out of the pager */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveVideo(VideoRemovedEvent countValue) {
        // An index outside the list is ignored. When the last video goes, the screen closes
        // because nothing is left to show.
        if (countValue.value >= 0 && countValue.value < items.size())
            adapter.removeItem(countValue.value);
        if (items.isEmpty())
            finish();
    }

    @Override
    protected void onDestroy() {
        ImageUtils.unregisterEventBus(this);
        // Stops a pending page load, so its callback does not touch the adapter after the screen
        // is destroyed.
        if (disposable != null)
            disposable.dispose();
        super.onDestroy();
    }
}
