/*
 * Shows a paged vertical list of the accounts followed, with a load-state footer, loading and
 * empty text, and a retry button. onViewCreated wires the views and the adapter and posts the
 * first loadFollowing. loadFollowing subscribes to FollowingViewModel.fetchPages on the io
 * scheduler and hands each PagingData to followingAdapter on the main thread. Swipe, retry and
 * UserRelationChangedEvent all go through onRefresh, which empties the list before subscribing
 * again, while a load-state listener switches the loading text, empty message, list and retry
 * button.
 */
package com.mivilix.fragments;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.paging.PagingData;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.FollowingDataSource;
import com.mivilix.events.UserRelationChangedEvent;
import com.mivilix.following.FollowingInfo;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.uiadapters.UserListAdapter2;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.FollowingViewModel;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged list of accounts the session's selected user follows; reloads on swipe, on retry, or
 * whenever a UserRelationChangedEvent event arrives.
 */
public class FollowingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Carries the loading text during a refresh and not_following_yet when the finished result is
     * empty.
     */
    private AppCompatTextView emptyText;
    private AppCompatImageView retryButton;
    private SessionPreferences userSession;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Latest subscription; disposed before each new load and when the view is destroyed.
     */
    private Disposable followingDisposable;
    protected UserListAdapter2 followingAdapter;

    /**
     * Retry from the footer: repeats only the failed page load, keeping the list rather than
     * clearing it as onRefresh does.
     */
    private void retryLoad(View view) {
        followingAdapter.retry();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Matched by the unregister call in onDetach; the @Subscribe handler below relies on it.
        ImageUtils.registerEventBus(this);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_following, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ImageUtils.unregisterEventBus(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(UserRelationChangedEvent s) {
        onRefresh();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userSession = new SessionPreferences();
        emptyText = view.findViewById(R.id.text);
        retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Error state hid refreshLayout, so it is made visible again before the
                // reload.
                retryButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        );

        // Deferred with post so loadFollowing runs after followingAdapter is created lower in this
        // method.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadFollowing();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.following_list_rcyl);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        followingAdapter = new UserListAdapter2(new FollowingDataSource());
        recyclerView.setAdapter(followingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter shown is followingAdapter joined with a footer that reports append load
        // state and calls retryLoad from its retry action.
        recyclerView.setAdapter(followingAdapter.withLoadStateFooter(new LoadStateAdapter(retryView -> retryLoad(retryView))));

        // Reacts to the refresh state only; append loading and its errors are handled by the
        // footer.
        followingAdapter.addLoadStateListener(states -> {
            if (states.getRefresh() instanceof androidx.paging.LoadState.Loading) {
                emptyText.setText(R.string.loading);
                emptyText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
            }
            if (states.getRefresh() instanceof androidx.paging.LoadState.NotLoading) {
                // Example: zero accounts with the end reached shows not_following_yet, while zero
                // accounts with more pages to come just hides the text.
                if (states.getAppend().getEndOfPaginationReached() && followingAdapter.snapshot().size() < 1) {
                    emptyText.setText(R.string.not_following_yet);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
            }
            // A failed refresh hides the list area and leaves only the retry button visible.
            if (states.getRefresh() instanceof androidx.paging.LoadState.Error) {
                retryButton.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
            }
            return null;
        });
    }

    @Override
    public void onRefresh() {
        // An empty PagingData clears the visible rows before the fresh subscription starts.
        followingAdapter.submitData(getLifecycle(), PagingData.empty());
        loadFollowing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery to the adapter when the view goes away.
        if (followingDisposable != null) followingDisposable.dispose();
    }

    private void loadFollowing() {
        // Keyed by the session's followed-user id; the previous subscription is disposed first,
        // and each page set is bound to the fragment lifecycle.
        if (followingDisposable != null) followingDisposable.dispose();
        // Scoped to this fragment, so every reload uses the same FollowingViewModel instance.
        followingDisposable = new ViewModelProvider(this)
                .get(FollowingViewModel.class)
                .fetchPages(MyApplication.getData(16), userSession.getFuserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<FollowingInfo>>() {
                    @Override
                    public void accept(PagingData<FollowingInfo> data) {
                        followingAdapter.submitData(getLifecycle(), data);
                    }
                });
    }
}
