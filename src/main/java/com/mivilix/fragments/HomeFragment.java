/*
 * Shows the signed-in user's home video feed as a two-column paged grid, with pull-to-refresh, a
 * back-to-top button and a login prompt for signed-out users. onViewCreated wires the views and
 * the adapter, then posts the first loadHomeFeed. That call asks a fragment-scoped
 * ContentViewModel for a PagingData stream and feeds each emission into ContentPagingAdapter on
 * the main thread. The adapter's load-state listener drives the loading text, the empty message,
 * the spinner and the retry layout. EventBus events, swipes and the retry button all go through
 * onRefresh, which clears the grid before reloading, and tapping an item publishes the loaded list
 * to ListLiveData before it opens ContentViewActivity.
 */
package com.mivilix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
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
import com.mivilix.events.LoginChangedEvent;
import com.mivilix.events.UserRelationChangedEvent;
import com.mivilix.events.VideoRemovedEvent;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.viewmodel.ContentViewModel;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.utils.EventBusHelper;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.NetworkUtils;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView homeRecycler;
    private AppCompatTextView actionLoadingText;
    private LinearLayout retryLayout;
    private AppCompatImageView backTopButton;
    private LinearLayout loginLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Process-wide ListLiveData instance. Item clicks post the adapter's loaded items into it just
     * before the viewer activity starts.
     */
    private ListLiveData contentCache;
    private ContentPagingAdapter pagingAdapter;

    private SessionPreferences sessionManager;
    private NetworkUtils networkChecker;
    /**
     * Subscription to the newest page stream. loadHomeFeed disposes it before replacing it, and
     * onDestroyView disposes it along with the view.
     */
    private Disposable homeDisposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, a span wider than the view's life, so the three
        // @Subscribe handlers can run whenever the fragment is attached.
        EventBusHelper.registerEventBus(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance and its fields across configuration changes. The view is
        // still rebuilt, so onViewCreated reassigns every view field and creates a new adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBusHelper.unregisterEventBus(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginChangedEvent event) {
        // The session changed, so this reloads and loadHomeFeed re-checks isLoggedIn to show
        // either the feed or the login prompt.
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVideo(UserRelationChangedEvent event) {
        // A relation change can alter which videos the feed returns, so the grid is cleared and
        // refetched.
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportVideo(VideoRemovedEvent event) {
        // A removed video must leave the grid, which happens through a full clear and refetch
        // rather than a single-item update.
        onRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentCache = ListLiveData.getInstance();

        sessionManager = new SessionPreferences();

        networkChecker = new NetworkUtils(requireContext());

        loginLayout = view.findViewById(R.id.login_layout);
        View loginButton = view.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), LoginActivity.class));
            }
        });

        retryLayout = view.findViewById(R.id.retry_layout);
        View retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the error screen back for the list before refreshing. From then on the
                // load-state listener controls the visibility.
                retryLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        actionLoadingText = view.findViewById(R.id.action_loading);
        backTopButton = view.findViewById(R.id.back_top);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once after the jump. onScrolled shows it again on the next downward
                // scroll.
                homeRecycler.smoothScrollToPosition(0);
                backTopButton.setVisibility(View.INVISIBLE);
            }
        });

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Posted to the view's message queue, so it runs after onViewCreated returns. By then
        // pagingAdapter, which is created further down, exists for loadHomeFeed to submit into.
        refreshLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   refreshLayout.setRefreshing(true);
                                   loadHomeFeed();
                               }
                           }
        );

        homeRecycler = view.findViewById(R.id.home_rcyl);
        homeRecycler.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager manager = new GridLayoutManager(requireContext(), 2);
        homeRecycler.setLayoutManager(manager);
        pagingAdapter = new ContentPagingAdapter(new ContentDataSource(), 1.2);
        homeRecycler.addItemDecoration(new GridSpacingItemDecoration(2,
                1, true));
        // The LoadStateAdapter footer shows append progress or append errors. Its retry click
        // reaches onPagingClick, which retries only the failed page.
        homeRecycler.setAdapter(pagingAdapter
                .withLoadStateFooter(new LoadStateAdapter(retryView -> onPagingClick(retryView))));
        // Content items take one column, any other view type spans the full row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return pagingAdapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        homeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive while the list moves toward later items. An upward scroll or a dy
                // of 0 hides the button.
                if (dy > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        pagingAdapter.setOnItemClickListener(new ContentPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoInfo video, int position) {
                // Publishes the items loaded so far to the shared ListLiveData. The clicked
                // position is sent in the intent next to that list.
                contentCache.postList(pagingAdapter.snapshot());
                Intent intent = new Intent(requireContext(), ContentViewActivity.class);
                intent.putExtra("Position", position);
                // Uses the same query key, category and user id getter that loadHomeFeed passes to
                // fetchPages, with "home" as the source.
                intent.putExtra("Query", MyApplication.getData(2));
                intent.putExtra("UserId", sessionManager.getUserId());
                intent.putExtra("Category", "all");
                intent.putExtra("From", "home");
                startActivity(intent);
            }
        });

        pagingAdapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
            @Override
            public Unit invoke(CombinedLoadStates loadStates) {
                // Each branch looks only at the refresh state, because append progress and errors
                // are shown by the footer.
                if (loadStates.getRefresh() instanceof LoadState.Loading) {
                    actionLoadingText.setText(R.string.loading);

                    actionLoadingText.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                }

                if (loadStates.getRefresh() instanceof LoadState.NotLoading) {
                    // The empty message shows only when paging is exhausted with no items. For
                    // example, a first page of 0 videos with no next page gives not_following_yet,
                    // while a single loaded item hides the message.
                    if (loadStates.getAppend().getEndOfPaginationReached() && pagingAdapter.snapshot().size() < 1) {
                        actionLoadingText.setText(R.string.not_following_yet);
                        actionLoadingText.setVisibility(View.VISIBLE);
                    } else {
                        actionLoadingText.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                }

                if (loadStates.getRefresh() instanceof LoadState.Error) {
                    // A failed first load hides the list and shows the retry layout, whose button
                    // restores the list and calls onRefresh.
                    retryLayout.setVisibility(View.VISIBLE);
                    actionLoadingText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(true);
                }
                return null;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Submitting empty data first drops the old items at once, so the grid shows no stale
        // videos while the new stream starts.
        pagingAdapter.submitData(getLifecycle(), PagingData.empty());
        loadHomeFeed();
    }

    private void onPagingClick(View view) {
        // retry() re-runs only the failed load inside the current PagingData. It starts no new
        // stream.
        pagingAdapter.retry();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the stream, so it no longer submits pages into the adapter of a view that is gone.
        if (homeDisposable != null) homeDisposable.dispose();
    }

    private void loadHomeFeed() {
        // With no network, this returns before it touches any view or the existing subscription.
        if (!networkChecker.isNetworkAvailable()) return;

        if (!sessionManager.isLoggedIn()) {
            // Not logged in: show the login prompt instead of the feed
            actionLoadingText.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
            retryLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
            // This ViewModel is scoped to the fragment, while the search screen scopes its
            // ViewModel to the activity. Each load disposes the previous subscription first.
            ContentViewModel contentViewModel = new ViewModelProvider(this).get(ContentViewModel.class);
            if (homeDisposable != null) homeDisposable.dispose();
            // fetchPages work runs on the io scheduler and pages arrive on the main thread, where
            // submitData updates the adapter. getLifecycle ties each submission to the fragment,
            // not to the view.
            homeDisposable = contentViewModel.fetchPages("home",
                                   MyApplication.getData(2), "all", sessionManager.getUserId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<PagingData<VideoInfo>>() {
                        @Override
                        public void accept(PagingData<VideoInfo> feedPages) {
                            pagingAdapter.submitData(getLifecycle(), feedPages);
                        }
                    });
        }
    }
}
