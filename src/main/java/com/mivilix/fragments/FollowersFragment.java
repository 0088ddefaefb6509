/*
 * Shows a paged vertical list of followers with a load-state footer, loading and empty text, and a
 * retry button. onViewCreated wires the views and the adapter and posts the first loadFollowers.
 * loadFollowers subscribes to FollowersViewModel.fetchPages on the io scheduler and submits each
 * PagingData to followersAdapter on the main thread. onRefresh empties the list and subscribes
 * again, and a load-state listener maps the refresh state to the loading text, the empty message,
 * the list or the retry button.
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
import com.mivilix.datasource.FollowersDataSource;
import com.mivilix.events.UserRelationChangedEvent;
import com.mivilix.follower.FollowerInfo;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.uiadapters.UserListAdapter;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.FollowersViewModel;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged list of followers for the session's selected user; reloads on swipe, on retry, or whenever
 * a UserRelationChangedEvent event arrives.
 */
public class FollowersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shows the loading text while a refresh runs and no_one_following when the finished result is
     * empty.
     */
    private AppCompatTextView emptyText;
    private AppCompatImageView retryButton;
    private SwipeRefreshLayout refreshLayout;
    protected UserListAdapter followersAdapter;
    private SessionPreferences userSession;
    /**
     * Current subscription; replaced by each loadFollowers and disposed in onDestroyView.
     */
    private Disposable followersDisposable;

    /**
     * Footer retry; retries only the failed page load instead of clearing the list as onRefresh
     * does.
     */
    private void retryLoad(View view) {
        followersAdapter.retry();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Pairs with the unregister call in onDetach, so the @Subscribe handler below can receive
        // UserRelationChangedEvent while the fragment is attached.
        ImageUtils.registerEventBus(this);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_followers, null);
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
        RecyclerView recyclerView = view.findViewById(R.id.follower_list_rcyl);
        emptyText = view.findViewById(R.id.text);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark
        );

        // Posted so the first load runs after onViewCreated returns, by which time
        // followersAdapter, created further down, exists.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadFollowers();
            }
        });

        retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the Error state's hiding of refreshLayout before reloading.
                retryButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        followersAdapter = new UserListAdapter(new FollowersDataSource());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(followersAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The list shows the followers adapter joined with a footer that tracks append loading and
        // calls retryLoad when its retry is pressed.
        recyclerView.setAdapter(followersAdapter.withLoadStateFooter(new LoadStateAdapter(retryView -> retryLoad(retryView))));

        // Only the refresh state drives these views; append progress and errors appear in the
        // footer.
        followersAdapter.addLoadStateListener(states -> {
            if (states.getRefresh() instanceof androidx.paging.LoadState.Loading) {
                emptyText.setText(R.string.loading);
                emptyText.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
            }
            if (states.getRefresh() instanceof androidx.paging.LoadState.NotLoading) {
                // Example: a refresh that returns no followers with the end reached shows
                // no_one_following, while zero items with pages still pending only hides the text.
                if (states.getAppend().getEndOfPaginationReached() && followersAdapter.snapshot().size() < 1) {
                    emptyText.setText(R.string.no_one_following);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
            }
            // After a failed refresh the list area is hidden, and the retry button's click handler
            // is the way back.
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
        // Submitting empty data clears the rows immediately, before the new subscription delivers
        // pages.
        followersAdapter.submitData(getLifecycle(), PagingData.empty());
        loadFollowers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the subscription along with the view.
        if (followersDisposable != null) followersDisposable.dispose();
    }

    private void loadFollowers() {
        // Uses the session's followed-user id rather than the logged-in user id; pages are
        // submitted against the fragment lifecycle; the previous subscription is disposed first.
        if (followersDisposable != null) followersDisposable.dispose();
        // The ViewModel is scoped to this fragment, so each reload asks the same
        // FollowersViewModel instance for pages.
        followersDisposable = new ViewModelProvider(this)
                .get(FollowersViewModel.class)
                .fetchPages(MyApplication.getData(17), userSession.getFuserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<FollowerInfo>>() {
                    @Override
                    public void accept(PagingData<FollowerInfo> data) {
                        followersAdapter.submitData(getLifecycle(), data);
                    }
                });
    }
}
