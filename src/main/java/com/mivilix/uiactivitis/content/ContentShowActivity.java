/*
 * Shows a paged two-column grid of videos for one category, which comes from the launching
 * intent's "name" extra. onCreate wires the views, the adapter with its load-state footer, span
 * sizing and listeners, then posts the first load. loadContent subscribes to
 * ContentViewModel.fetchPages on the io scheduler and submits each PagingData on the main thread.
 * A load-state listener switches between the status text, the refresh spinner and the retry
 * layout. Swipe, the retry button and VideoRemovedEvent all go through onRefresh, which clears the
 * grid and loads again.
 */
package com.mivilix.uiactivitis.content;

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
import com.mivilix.events.VideoRemovedEvent;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.ContentViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContentShowActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

   
    /**
     * Shown only when the refresh load state is Error; the retry button hides it again and brings
     * back the swipe layout.
     */
    private LinearLayout retryLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    
    /**
     * Its snapshot serves the empty-result check and is handed to the viewer activity on item
     * click.
     */
    protected ContentPagingAdapter pagingAdapter;
    
    RecyclerView recyclerView;

    
    SessionPreferences userSession;
    
    AppCompatImageView backTopButton;

    
    AppCompatTextView statusText;

    
    /**
     * Used for the toolbar title, the fetch request and the viewer's extras; it is null if the
     * intent has no "name" extra.
     */
    private String category;
    /**
     * Holds the current fetch subscription; each load replaces it, and onDestroy disposes it.
     */
    private Disposable disposable;

    /**
     * Retries the load; passed as the retry action to {@link LoadStateAdapter}.
     * @param view RootView
     */
    private void onRetryClicked(View view) {
        // Paging's retry re-runs only the loads that failed, keeping pages already loaded.
        pagingAdapter.retry();
    }

    /**
     * Requests the content paging data and submits it
     * to the {@link RecyclerView} through {@link ContentPagingAdapter}
     */
    private void loadContent() {
        // Disposing the previous stream stops it from submitting pages into the adapter alongside
        // the new one after a refresh.
        if (disposable != null)
            disposable.dispose();
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        // The "content" key and MyApplication.getData(7) here are the same values sent as "From"
        // and "Query" on item click, so the viewer can ask for the same list.
        disposable = viewModelProvider.get(ContentViewModel.class)
                .fetchPages("content", MyApplication.getData(7), category,
                        userSession.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<VideoInfo>>() {
                    @Override
                    public void accept(PagingData<VideoInfo> pagingData) {
                        // Submitting with the activity lifecycle scopes the adapter's collection
                        // of this PagingData to the activity.
                        pagingAdapter.submitData(getLifecycle(),pagingData);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the exit animation applies to the finishing activity; the toolbar
        // home button also comes here.
        ActivityTransitions.transitionToPrevious(ContentShowActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_show);

        // Pairs with transitionToPrevious in onBackPressed.
        ActivityTransitions.transitionToNext(ContentShowActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference only because setSupportActionBar was called just above; the home
        // button is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        category = getIntent().getStringExtra("name");
        toolbar.setTitle(category);
        userSession = new SessionPreferences();
        // Change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermanentPreferences permanentPreferences = new PermanentPreferences();
            // Only the exact string "Dark" selects the dark status bar color; any other theme
            // value gets the accent color.
            if (permanentPreferences.getTheme().equals("Dark"))
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            else
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        statusText = findViewById(R.id.content);
        backTopButton = findViewById(R.id.back_top);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides at once; the upward scroll that follows has dy < 0, so the
                // scroll listener keeps it hidden.
                recyclerView.smoothScrollToPosition(0);
                backTopButton.setVisibility(View.INVISIBLE);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // triggering swipe refresh from start and beginning data load
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The runnable runs after onCreate returns, so
                                        // pagingAdapter and the load-state listener set up further
                                        // down already exist when loadContent runs.
                                        swipeRefreshLayout.setRefreshing(true);
                                        loadContent();
                                    }
                                }
        );

        retryLayout = findViewById(R.id.retry_layout);
        findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                // Goes through onRefresh rather than retry, so the list restarts from the first
                // page.
                onRefresh();
            }
        });

        recyclerView = findViewById(R.id.videoshow_rcyl);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //creating GridLayoutManager for RecyclerView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        pagingAdapter = new ContentPagingAdapter(new ContentDataSource(), 1.2);

        // The span count of 2 matches the GridLayoutManager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 5, true));

        // Attach the load state adapter with its retry action to the RecyclerView
        recyclerView.setAdapter(
                pagingAdapter.withLoadStateFooter(new LoadStateAdapter((view) -> onRetryClicked(view))));

        // View type 0 takes one of the two spans, every other view type
        // takes the full width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, two items of type 0 share a row with one span each, while a row of
                // any other type takes both spans.
                return pagingAdapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });

        //hide/show back to top button
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //show and hide back to top button
                if (dy > 0)
                    backTopButton.setVisibility(View.VISIBLE);
                else
                    backTopButton.setVisibility(View.INVISIBLE);
            }
        });

        //handling click event of each item of RecyclerView
        pagingAdapter.setOnItemClickListener(new ContentPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoInfo item, int position) {
                // Posts the whole loaded snapshot so the viewer can page through the same list;
                // the "Position" extra indexes into it.
                ListLiveData.getInstance().postList(pagingAdapter.snapshot());
                //start new activity
                Intent intent = new Intent(ContentShowActivity.this, ContentViewActivity.class);
                intent.putExtra("Position", position);
                intent.putExtra("Query", MyApplication.getData(7));
                intent.putExtra("UserId", userSession.getUserId());
                intent.putExtra("Category", category);
                intent.putExtra("From", "content");
                startActivity(intent);
            }
        });

        // observing load state
        pagingAdapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
            @Override
            public Unit invoke(CombinedLoadStates state) {
                //manage UI for loading
                if (state.getRefresh() instanceof LoadState.Loading) {
                    statusText.setText(R.string.loading);
                    statusText.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(true);
                }
                //manage UI for load complete
                if (state.getRefresh() instanceof LoadState.NotLoading) {
                    // Example: a refresh that ends with end of pagination reached and 0 items
                    // shows "no result found"; with 3 items, or with more pages still to load, the
                    // text is hidden.
                    if (state.getAppend().getEndOfPaginationReached()
                            && pagingAdapter.snapshot().size() < 1) {
                        statusText.setText(R.string.no_result_found);
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        statusText.setVisibility(View.GONE);
                    }
                    // Stops the spinner started by the posted initial load or by a swipe.
                    swipeRefreshLayout.setRefreshing(false);
                }
                //manage UI for error
                if (state.getRefresh() instanceof LoadState.Error) {
                    retryLayout.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    // The whole swipe layout is hidden, so the retry layout is the only visible
                    // control until the retry button restores it.
                    swipeRefreshLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(true);
                }
                // Returning null satisfies the Kotlin Unit return type when implementing Function1
                // from Java.
                return null;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /* event received after a video is reported;
       reloads the list from the beginning */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportVideo(VideoRemovedEvent countValue) {
        // The event's value is not used; any removal triggers a full reload.
        onRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onDestroy so report events posted from the viewer on top
        // are received too.
        ImageUtils.registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageUtils.unregisterEventBus(this);
        // Cancels a fetch still running when the activity is destroyed.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    public void onRefresh() {
        //reset pagingAdapter to the begin
        pagingAdapter.submitData(getLifecycle(),PagingData.empty());
        loadContent();
    }

}
