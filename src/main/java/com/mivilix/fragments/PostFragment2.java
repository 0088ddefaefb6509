/*
 * Shows a three-column grid of paged posts. It loads a PagingData stream from
 * ContentViewModel.fetchPages and submits it to a ContentPagingAdapter that has a load-state
 * footer. The first load is posted to the SwipeRefreshLayout once the view is built.
 * Pull-to-refresh, the retry button and VideoRemovedEvent all go through onRefresh, which empties
 * the adapter and calls loadPosts again. A load-state listener switches between loading text,
 * empty-content text and the retry button. Clicking a post copies the adapter's current snapshot
 * into the shared ListLiveData instance and opens ContentViewActivity at that position.
 */
package com.mivilix.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.viewmodel.ContentViewModel;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private SwipeRefreshLayout swipeRefresh;
    private SessionPreferences userSession;
    private AppCompatImageView retryButton;
    private ContentPagingAdapter postAdapter;
    private AppCompatTextView statusText;

    /**
     * Shared instance that receives the adapter's loaded items just before ContentViewActivity is
     * started from an item click.
     */
    private ListLiveData repository;
    /**
     * Subscription to the current page stream; loadPosts replaces it and onDestroyView disposes
     * it.
     */
    private Disposable postsDisposable;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Paired with unregisterEvents in onDetach, so the @Subscribe handler below is registered
        // through ImageUtils only while the fragment is attached.
        ImageUtils.registerEvents(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, but onViewCreated still rebuilds
        // every view field and adapter for each new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteVideo(VideoRemovedEvent value) {
        // Any VideoRemovedEvent event triggers a full reload while the view exists; the event's value is
        // not read.
        if (getView() != null) onRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ImageUtils.unregisterEvents(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops page results from reaching an adapter whose RecyclerView no longer exists.
        if (postsDisposable != null) postsDisposable.dispose();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        repository = ListLiveData.getInstance();

        userSession = new SessionPreferences();

        statusText = view.findViewById(R.id.action_loading);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        //Set Refresh Listener
        swipeRefresh.setOnRefreshListener(this);
        //Set Refresh Color
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posted to the view's queue so the spinner is set and the first load starts after
        // onViewCreated returns and the layout is attached.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                loadPosts();
            }
        });


        retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the error state set by the load-state listener, which hides the swipe
                // layout and shows this button.
                retryButton.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        RecyclerView postRecycler = view.findViewById(R.id.post_rcyl);

        postRecycler.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager mLayoutManager = new GridLayoutManager(requireContext(), 3);
        postRecycler.setLayoutManager(mLayoutManager);


        postAdapter = new ContentPagingAdapter(new ContentDataSource(), 2.0);
        postRecycler.addItemDecoration(new GridSpacingItemDecoration(3, 1, true));
        // The footer's retry button calls onRetryClick, which retries only the failed page, unlike
        // the full reload from the top retry button.
        LoadStateAdapter stateAdapter = new LoadStateAdapter(v -> onRetryClick(v));
        // The adapter returned by withLoadStateFooter(stateAdapter) is what the RecyclerView shows, so footer rows
        // from the load-state adapter count as positions in getSpanSize.
        postRecycler.setAdapter(postAdapter.withLoadStateFooter(stateAdapter));
        // Content items take one column, any other view type spans the whole row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (postAdapter.getItemViewType(position) == 0) {
                    return 1;
                }
                return 3;
            }
        });

        postAdapter.setOnItemClickListener(new ContentPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoInfo video, int position) {
                // The snapshot holds only the items loaded so far, and the clicked position
                // indexes into that list.
                repository.postList(postAdapter.snapshot());

                Intent intent = new Intent(requireContext(), ContentViewActivity.class);
                intent.putExtra("Position", position);
                // Same query value that loadPosts passes to fetchPages.
                intent.putExtra("Query", MyApplication.getData(11));
                intent.putExtra("UserId", userSession.getId());
                intent.putExtra("Category", "all");
                // Category and source must match the arguments loadPosts passes to fetchPages, so
                // the viewer can page the same feed.
                intent.putExtra("From", "post");
                startActivity(intent);
            }
        });
        postAdapter.addLoadStateListener(new kotlin.jvm.functions.Function1<androidx.paging.CombinedLoadStates, Unit>() {
            @Override
            public Unit invoke(androidx.paging.CombinedLoadStates loadStates) {
                // Refresh in progress: the loading text and spinner are shown, and the swipe
                // layout is made visible again in case an earlier error hid it.
                if(loadStates.getRefresh() instanceof androidx.paging.LoadState.Loading){
                    statusText.setText(R.string.loading);
                    statusText.setVisibility(View.VISIBLE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(true);
                }
                if(loadStates.getRefresh() instanceof androidx.paging.LoadState.NotLoading){
                    // The empty message needs a finished refresh, no further pages and zero items.
                    // A feed that returns nothing shows not_added_content, while a first page of
                    // any size hides the text.
                    if(loadStates.getAppend().getEndOfPaginationReached() && postAdapter.snapshot().size()<1){
                        statusText.setText(R.string.not_added_content);
                        statusText.setVisibility(View.VISIBLE);
                    }else {
                        statusText.setVisibility(View.GONE);
                    }
                    swipeRefresh.setRefreshing(false);
                }
                // A failed refresh swaps the list area for the retry button.
                if(loadStates.getRefresh() instanceof androidx.paging.LoadState.Error){
                    retryButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(true);
                }
                // Java returns null where the Kotlin listener type expects Unit.
                return null;
            }
        });

    }


    private void onRetryClick(View view) {
        // Asks the paging adapter to repeat the load that failed, keeping the items already shown.
        postAdapter.retry();
    }


    @Override
    public void onRefresh() {
        // Submitting PagingData.empty() clears the shown items before a new stream is requested, so stale
        // posts are not kept alongside fresh ones.
        postAdapter.submitData(getLifecycle(), PagingData.empty());
        // Runs the same path as the initial load, so it also replaces any running subscription.
        loadPosts();
    }


    @SuppressLint("CheckResult")
    private void loadPosts() {
        // Each call disposes the previous subscription and subscribes anew; onDestroyView disposes
        // the last one. Loading runs on the io scheduler, results arrive on the main thread.
        if (postsDisposable != null) postsDisposable.dispose();
        postsDisposable = new ViewModelProvider(this)
                .get(ContentViewModel.class).fetchPages(
                "post",
                MyApplication.getData(11),
                "all",
                userSession.getId()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<VideoInfo>>() {
                           @Override
                           public void accept(PagingData<VideoInfo> video) {
                               // Each emission replaces whatever PagingData the adapter held, tied
                               // to the fragment's lifecycle.
                               postAdapter.submitData(getLifecycle(), video);
                           }
                       }
                );
    }


}
