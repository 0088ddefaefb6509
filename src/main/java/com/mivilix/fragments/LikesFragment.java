/*
 * Shows the videos the user has liked as a three-column paged grid, with pull-to-refresh and a
 * retry button. onViewCreated builds the views and ContentPagingAdapter, then posts loadLikes.
 * loadLikes subscribes to a fragment-scoped ContentViewModel stream and submits each PagingData to
 * the adapter on the main thread. A LikeChangedEvent, a swipe or the retry button clears the grid
 * through onRefresh and starts a fresh stream. The adapter's load-state listener toggles the
 * status text, the spinner and the retry button, and tapping an item hands the loaded list to
 * ListLiveData before ContentViewActivity opens.
 */
package com.mivilix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.mivilix.events.LikeChangedEvent;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.viewmodel.ContentViewModel;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.utils.EventBusHelper;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LikesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected ContentPagingAdapter pagingAdapter;
    private AppCompatTextView statusText;
    private AppCompatImageView retryButton;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Process-wide ListLiveData instance. It receives the adapter's snapshot on each item click.
     */
    private ListLiveData contentCache;
    private SessionPreferences sessionManager;
    /**
     * Subscription to the newest likes stream. loadLikes replaces it and onDestroyView disposes
     * it.
     */
    private Disposable likesDisposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so a like event can arrive before onViewCreated has
        // created pagingAdapter; onLikeVideo then leaves the load to onViewCreated.
        EventBusHelper.registerEventBus(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance and its fields across configuration changes. onViewCreated still
        // rebuilds every view field and the adapter for each new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_likes, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBusHelper.unregisterEventBus(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (likesDisposable != null) likesDisposable.dispose();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeVideo(LikeChangedEvent event) {
        // getView() is null before onViewCreated and after onDestroyView. In both cases the event
        // is dropped, and the next onViewCreated starts a fresh load anyway.
        if (getView() != null) onRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentCache = ListLiveData.getInstance();

        sessionManager = new SessionPreferences();

        statusText = view.findViewById(R.id.action_loading);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Posted so it runs after onViewCreated returns, when pagingAdapter, created below, exists
        // for loadLikes to submit into.
        refreshLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   refreshLayout.setRefreshing(true);
                                   loadLikes();
                               }
                           }
        );

        retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings the list back before refreshing. The load-state listener then sets the
                // final visibility.
                retryButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        RecyclerView likesRecycler = view.findViewById(R.id.likes_rcyl);
        likesRecycler.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager manager = new GridLayoutManager(requireContext(), 3);
        likesRecycler.setLayoutManager(manager);
        pagingAdapter = new ContentPagingAdapter(new ContentDataSource(), 2.0);
        likesRecycler.addItemDecoration(new GridSpacingItemDecoration(3,
                1, true));
        // The LoadStateAdapter footer shows append progress or errors, and its retry click reaches
        // onPagingClick.
        likesRecycler.setAdapter(pagingAdapter
                .withLoadStateFooter(new LoadStateAdapter(retryView -> onPagingClick(retryView))));
        // Content items take one column, any other view type spans the full row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return pagingAdapter.getItemViewType(position) == 0 ? 1 : 3;
            }
        });
        pagingAdapter.setOnItemClickListener(new ContentPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoInfo video, int position) {
                // Publishes the currently loaded items to the shared ListLiveData before the
                // viewer starts. The clicked position is sent in the intent with them.
                contentCache.postList(pagingAdapter.snapshot());
                Intent intent = new Intent(requireContext(), ContentViewActivity.class);
                intent.putExtra("Position", position);
                // Uses the same query key, id getter and category that loadLikes passes to
                // fetchPages, with "like" as the source.
                intent.putExtra("Query", MyApplication.getData(26));
                intent.putExtra("UserId", sessionManager.getId());
                intent.putExtra("Category", "all");
                intent.putExtra("From", "like");
                startActivity(intent);
            }
        });

        pagingAdapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
            @Override
            public Unit invoke(CombinedLoadStates loadStates) {
                // Only the refresh state is inspected here. Append progress and errors stay with
                // the footer.
                if (loadStates.getRefresh() instanceof LoadState.Loading) {
                    statusText.setText(R.string.loading);

                    statusText.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                }

                if (loadStates.getRefresh() instanceof LoadState.NotLoading) {
                    // For example, a user with no likes gets an empty first page with no next
                    // page, so not_liked_content is shown. Any loaded item hides the text.
                    if (loadStates.getAppend().getEndOfPaginationReached() && pagingAdapter.snapshot().size() < 1) {
                        statusText.setText(R.string.not_liked_content);
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        statusText.setVisibility(View.GONE);
                    }

                    refreshLayout.setRefreshing(false);
                }

                if (loadStates.getRefresh() instanceof LoadState.Error) {
                    // A failed first load hides the grid and shows the retry button, whose click
                    // restores the grid and calls onRefresh.
                    retryButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(true);
                }
                return null;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears the grid at once with empty data, then starts a new stream, so old likes do not
        // linger during the reload.
        pagingAdapter.submitData(getLifecycle(), PagingData.empty());
        loadLikes();
    }

    private void onPagingClick(View view) {
        // Re-runs only the failed page load of the current PagingData.
        pagingAdapter.retry();
    }

    private void loadLikes() {
        // The ViewModel is fragment-scoped. Each call disposes the previous subscription, and
        // onDestroyView the last one, so only the newest stream feeds the grid.
        ContentViewModel contentViewModel = new ViewModelProvider(this).get(ContentViewModel.class);
        if (likesDisposable != null) likesDisposable.dispose();
        // Work runs on the io scheduler and pages arrive on the main thread for submitData.
        // getLifecycle ties submission to the fragment rather than the view.
        likesDisposable = contentViewModel.fetchPages("like", MyApplication.getData(26), "all", sessionManager.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<VideoInfo>>() {
                    @Override
                    public void accept(PagingData<VideoInfo> videoList) {
                        pagingAdapter.submitData(getLifecycle(), videoList);
                    }
                });
    }
}
