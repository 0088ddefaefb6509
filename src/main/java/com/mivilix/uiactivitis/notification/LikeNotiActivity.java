/*
 * Shows the signed-in user's like notifications as a paged list with pull-to-refresh.
 * loadNotifications subscribes to the view model's fetchPages stream on an IO thread, and each
 * PagingData it emits reaches the LikesAdapter on the main thread. A reload first disposes any
 * earlier subscription, and onRefresh clears the list before calling it. The adapter's load-state
 * listener then chooses between the spinner, the empty layout and the full-screen retry button,
 * while the list footer retries only through the adapter.
 */
package com.mivilix.uiactivitis.notification;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.LikeDataSource;
import com.mivilix.likes.LikeInfo;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiadapters.LikesAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.LikeViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LikeNotiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Receives every PagingData from the stream; it is built near the end of onCreate, before the
     * posted first load runs, because that load runs only after onCreate has returned.
     */
    protected LikesAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    SessionPreferences session;
    private AppCompatImageView retryButton;
    /**
     * Current fetchPages subscription, kept so a reload or onDestroy can dispose it.
     */
    private Disposable disposable;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(LikeNotiActivity.this);
    }

    /**
     * Footer retry asks the adapter to repeat its failed load and keeps the current stream, unlike
     * the full-screen retry button, which rebuilds it.
     */
    private void onRetryClick(View v) {
        adapter.retry();
    }

    private void loadNotifications() {
        // Disposing the previous subscription keeps a single stream feeding the adapter; without
        // it an older stream could keep submitting pages after a refresh.
        if (disposable != null)
            disposable.dispose();
        // ViewModelProvider scoped to this activity returns the same LikeViewModel on each call.
        // Pages are produced on the IO scheduler and delivered on the main thread, where
        // submitData and the views must be used.
        disposable = new ViewModelProvider(LikeNotiActivity.this).get(LikeViewModel.class)
                .fetchPages(MyApplication.getData(25), session.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<LikeInfo>>() {
                    @Override
                    public void accept(PagingData<LikeInfo> likeInfoPagedList) {
                        adapter.submitData(getLifecycle(), likeInfoPagedList);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_like);
        ActivityTransitions.transitionToNext(LikeNotiActivity.this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionPreferences();
        // setStatusBarColor exists only from API 21, so older devices keep the default color; the
        // stored theme "Dark" picks the dark color and any other value picks the accent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermanentPreferences setting = new PermanentPreferences();
            if (setting.getTheme().equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posting defers the first load until onCreate has finished and the view is attached, so
        // the adapter already exists and the spinner can be shown.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadNotifications();
            }
        });
        retryButton = findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full-screen retry hides itself, restores the list container and runs a complete
                // refresh.
                retryButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.like_rcyl);
        recyclerView.setLayoutManager(new LinearLayoutManager(LikeNotiActivity.this));
        adapter = new LikesAdapter(new LikeDataSource());
        recyclerView.setAdapter(adapter.withLoadStateFooter(new LoadStateAdapter(v -> onRetryClick(v))));

        // Paging load states drive the refresh indicator, the empty view and the retry button
        adapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {

            @Override
            public Unit invoke(CombinedLoadStates loadStates) {

                if (loadStates.getRefresh() instanceof LoadState.Loading) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                }
                if (loadStates.getRefresh() instanceof LoadState.NotLoading) {
                    // The empty layout shows only when the first load has finished, no further
                    // pages remain and the adapter holds nothing. For example, a user with no
                    // likes gets one empty page, end reached and snapshot size 0, so the layout
                    // appears.
                    if (loadStates.getAppend().getEndOfPaginationReached() && (adapter.snapshot().size() < 1)) {
                        findViewById(R.id.no_noti_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_noti_layout).setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                }
                if (loadStates.getRefresh() instanceof LoadState.Error) {
                    // A failed first load swaps the whole list area for the retry button and hides
                    // the empty layout.
                    retryButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.no_noti_layout).setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(true);
                }
                return null;
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar Up arrow goes through onBackPressed so it gets the same back transition.
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stream from submitting into the adapter after the activity is destroyed.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    public void onRefresh() {
        // Submitting empty data first clears the current rows, so stale items are not shown while
        // the new stream loads.
        adapter.submitData(getLifecycle(), PagingData.empty());
        loadNotifications();

    }

}
