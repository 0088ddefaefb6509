/*
 * Shows the session user's draft videos as a paged three-column grid with a load-state footer, and
 * reloads it on swipe, on the retry button, or when a VideoRemovedEvent or DraftPostedEvent
 * arrives. onViewCreated builds the views and the adapter, then posts the first loadDrafts.
 * loadDrafts subscribes to ContentViewModel.fetchPages on the io scheduler and hands each
 * PagingData to draftAdapter on the main thread. A load-state listener on draftAdapter switches
 * between the loading text, the empty message, the list and the retry button. Tapping a tile
 * copies the adapter's snapshot into the shared ListLiveData and opens ContentViewActivity at that
 * position.
 */
package com.mivilix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.paging.PagingData;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.ContentDataSource;
import com.mivilix.events.VideoRemovedEvent;
import com.mivilix.events.DraftPostedEvent;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.ContentViewModel;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DraftFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shows the loading text while a refresh runs and the no-drafts message when the finished
     * result is empty; hidden otherwise.
     */
    private AppCompatTextView loadingText;
    /**
     * Visible only after a refresh fails; its click hides it again and reloads.
     */
    private AppCompatImageView retryButton;
    private SwipeRefreshLayout refreshLayout;
    protected ContentPagingAdapter draftAdapter;
    /**
     * Process-wide list holder from ListLiveData.getInstance(), filled with the current snapshot
     * just before ContentViewActivity is opened.
     */
    private ListLiveData contentCache;
    private SessionPreferences userSession;
    /**
     * Subscription of the latest loadDrafts call; null until the first load.
     */
    private Disposable draftsDisposable;

    /**
     * Footer retry: asks the paging adapter to retry the failed load instead of starting over from
     * an empty list as onRefresh does.
     */
    private void retryLoad(View view) {
        draftAdapter.retry();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Paired with the unregister call in onDetach; the two @Subscribe handlers below depend on
        // this registration.
        ImageUtils.registerEventBus(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and with it draftAdapter and the subscription field, across
        // configuration changes; the views are still rebuilt, and onViewCreated assigns every view
        // field again.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draft, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ImageUtils.unregisterEventBus(this);
    }

    /**
     * Both events lead to a full reload, delivered on the main thread because onRefresh touches
     * the adapter and the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteVideo(VideoRemovedEvent event) {
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostVideo(DraftPostedEvent event) {
        onRefresh();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentCache = ListLiveData.getInstance();
        loadingText = view.findViewById(R.id.action_loading);
        // Visible from the start, so the list area shows the loading text before the first load
        // state arrives.
        loadingText.setVisibility(View.VISIBLE);
        retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Error state hid refreshLayout, so it is shown again before reloading.
                retryButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        userSession = new SessionPreferences();
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        );

        // Posted rather than run now: draftAdapter is only created further down this method and
        // loadDrafts submits to it, so the post defers the first load until onViewCreated has
        // returned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadDrafts();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.draft_rcyl);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three columns; GridSpacingItemDecoration and the span lookup below both use the same
        // count of 3, so all three must change together.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        draftAdapter = new ContentPagingAdapter(new ContentDataSource(), 2.0);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 1, true));
        // The list shows the adapter joined with a footer that reports append load state; the
        // footer's retry action calls retryLoad.
        recyclerView.setAdapter(draftAdapter.withLoadStateFooter(new LoadStateAdapter(retryView -> retryLoad(retryView))));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // content items take one column, footer and state rows span the full width
                return (draftAdapter.getItemViewType(i) == 0) ? 1 : 3;
            }
        });

        draftAdapter.setOnItemClickListener((item, position) -> {
            // Posts the items loaded so far to the shared ListLiveData before the activity starts;
            // the Position extra is the tapped item's index in the adapter.
            contentCache.postList(draftAdapter.snapshot());
            Intent intent = new Intent(requireContext(), ContentViewActivity.class);
            intent.putExtra("Position", position);
            // Same values loadDrafts passes to fetchPages (MyApplication.getData(11), the session
            // user id and category "all"), plus From set to "draft".
            intent.putExtra("Query", MyApplication.getData(11));
            intent.putExtra("UserId", userSession.getUserId());
            intent.putExtra("Category", "all");
            intent.putExtra("From", "draft");
            startActivity(intent);
        });

        // Only the refresh state drives these views; append progress and errors are shown by the
        // footer.
        draftAdapter.addLoadStateListener(states -> {
            if (states.getRefresh() instanceof androidx.paging.LoadState.Loading) {
                loadingText.setText(R.string.loading);
                loadingText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
            }
            if (states.getRefresh() instanceof androidx.paging.LoadState.NotLoading) {
                // Example: a refresh that returns zero drafts with the end reached shows no_draft,
                // while zero items with more pages pending only hides the text.
                if (states.getAppend().getEndOfPaginationReached() && draftAdapter.snapshot().size() < 1) {
                    loadingText.setText(R.string.no_draft);
                    loadingText.setVisibility(View.VISIBLE);
                } else {
                    loadingText.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
            }
            // After a failed refresh the list area is hidden and only the retry button remains.
            if (states.getRefresh() instanceof androidx.paging.LoadState.Error) {
                retryButton.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
            }
            return null;
        });
    }

    @Override
    public void onRefresh() {
        // Clears the shown items at once by submitting an empty PagingData, then subscribes again
        // for fresh pages.
        draftAdapter.submitData(getLifecycle(), PagingData.empty());
        loadDrafts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery of page sets once the view is gone.
        if (draftsDisposable != null) draftsDisposable.dispose();
    }

    private void loadDrafts() {
        // Each call disposes the previous subscription and subscribes again (onDestroyView disposes
        // the last); every emitted page set is submitted tied to the fragment lifecycle, not to the
        // view lifecycle.
        if (draftsDisposable != null) draftsDisposable.dispose();
        // ViewModelProvider(this) scopes the ViewModel to this fragment, so every call reuses the
        // same ContentViewModel instance.
        draftsDisposable = new ViewModelProvider(this)
                .get(ContentViewModel.class)
                .fetchPages("draft", MyApplication.getData(11), "all", userSession.getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<VideoInfo>>() {
                    @Override
                    public void accept(PagingData<VideoInfo> data) {
                        draftAdapter.submitData(getLifecycle(), data);
                    }
                });
    }
}
