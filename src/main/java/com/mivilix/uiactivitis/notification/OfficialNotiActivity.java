/*
 * Shows official content as a one-column paged list with pull-to-refresh, and opens the viewer
 * when an item is tapped. loadOfficialNotifications subscribes to ContentViewModel.fetchPages for
 * the "official" source, the "App_Official" category and the current user. Each PagingData reaches
 * the ContentPagingAdapter on the main thread, and any previous subscription is disposed first.
 * The adapter's load states switch a status text between loading and no-result messages, or swap
 * the list for a retry layout. On a tap, the loaded items are posted to the ListLiveData store and
 * ContentViewActivity starts with the tapped position and the same query and category.
 */
package com.mivilix.uiactivitis.notification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.ContentDataSource;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.ContentViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OfficialNotiActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Receives each PagingData from the stream and provides the snapshot handed to the viewer on a
     * tap.
     */
    protected ContentPagingAdapter adapter;
    /**
     * Status line that shows the loading text, the no-result text, or nothing.
     */
    AppCompatTextView contentText;
    SwipeRefreshLayout refreshLayout;
    SessionPreferences session;
    private LinearLayout retryLayout;
    /**
     * Instance from ListLiveData.getInstance; the item click posts the adapter's current snapshot
     * into it before opening the viewer.
     */
    private ListLiveData dataStore;
    /**
     * Current fetchPages subscription, disposed on reload and in onDestroy.
     */
    private Disposable disposable;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(OfficialNotiActivity.this);
    }

    private void onRetryClick(View v) {
        // Footer retry asks the adapter to repeat its failed load and keeps the stream, whereas
        // the retry layout rebuilds it.
        adapter.retry();
    }

    private void loadOfficialNotifications() {
        // Disposing first keeps a single stream feeding the adapter; an older one could otherwise
        // keep submitting pages after a refresh.
        if (disposable != null)
            disposable.dispose();
        // The same getData(7) query and "App_Official" category are sent as extras on item click,
        // so change both places together.
        disposable = new ViewModelProvider(OfficialNotiActivity.this).get(ContentViewModel.class)
                .fetchPages("official", MyApplication.getData(7), "App_Official", session.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<VideoInfo>>() {
                    @Override
                    public void accept(PagingData<VideoInfo> videoInfoPagedList) {
                        adapter.submitData(getLifecycle(), videoInfoPagedList);
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_official);
        ActivityTransitions.transitionToNext(OfficialNotiActivity.this);

        // Fetched once here so the click listener can post into it without looking it up again.
        dataStore = ListLiveData.getInstance();

        // setStatusBarColor exists only from API 21; the stored theme "Dark" picks the dark color,
        // any other value the accent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermanentPreferences setting = new PermanentPreferences();
            if (setting.getTheme().equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionPreferences();
        contentText = findViewById(R.id.content);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posting defers the first load until onCreate has returned, so the adapter built below
        // exists and the spinner can be shown.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadOfficialNotifications();
            }
        });

        // The whole retry layout is shown or hidden, while only the button inside it takes clicks.
        retryLayout = findViewById(R.id.retry_layout);
        AppCompatImageView retryButton = findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full retry hides the layout, restores the list container and runs a complete
                // refresh.
                retryLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.noti_rcyl);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with one span acts as a single column; the decoration's first argument repeats
        // that span count of 1.
        recyclerView.setLayoutManager(new GridLayoutManager(OfficialNotiActivity.this, 1));
        adapter = new ContentPagingAdapter(new ContentDataSource(), 1.1);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 5, true));
        recyclerView.setAdapter(adapter.withLoadStateFooter(new LoadStateAdapter(v -> onRetryClick(v))));

        adapter.setOnItemClickListener(new ContentPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoInfo item, int position) {
                // The viewer reads the loaded items from the shared store
                dataStore.postList(adapter.snapshot());
                // Extras carry the position, query, user and category, plus "official" as the
                // origin, so the viewer gets the same list context used for fetching.
                Intent intent = new Intent(OfficialNotiActivity.this, ContentViewActivity.class);
                intent.putExtra("Position", position);
                intent.putExtra("Query", MyApplication.getData(7));
                intent.putExtra("UserId", session.getUserId());
                intent.putExtra("Category", "App_Official");
                intent.putExtra("From", "official");
                startActivity(intent);
            }
        });
        // Paging load states drive the refresh indicator, the status text and the retry button
        adapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {

            @Override
            public Unit invoke(CombinedLoadStates loadStates) {

                if (loadStates.getRefresh() instanceof LoadState.Loading) {
                    // While the first load runs, the status text reads loading and the list
                    // container is made visible again in case an error had hidden it.
                    contentText.setText(R.string.loading);
                    contentText.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                }

                if (loadStates.getRefresh() instanceof LoadState.NotLoading) {
                    // "No result" appears only when the first load finished, no more pages remain
                    // and nothing was loaded. For example, an empty first page with end reached
                    // leaves snapshot size 0.
                    if (loadStates.getAppend().getEndOfPaginationReached() && (adapter.snapshot().size() < 1)) {
                        contentText.setText(R.string.no_result_found);
                        contentText.setVisibility(View.VISIBLE);
                    } else {
                        contentText.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                }

                if (loadStates.getRefresh() instanceof LoadState.Error) {
                    // A failed first load hides the list and status text and shows the retry
                    // layout in their place.
                    retryLayout.setVisibility(View.VISIBLE);
                    contentText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(true);
                }
                return null;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stream from submitting into the adapter after the activity is destroyed.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Up arrow uses the same back path and transition as the system back button.
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRefresh() {
        // Submitting empty data first clears the current rows, so stale items are not shown while
        // the new stream loads.
        adapter.submitData(getLifecycle(), PagingData.empty());
        loadOfficialNotifications();

    }

}
