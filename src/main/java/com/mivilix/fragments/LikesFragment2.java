/*
 * Shows the user's "like" list as a three-column paged grid with swipe-to-refresh, a retry button
 * and an empty-list message. onViewCreated builds the views and the adapter. A posted runnable
 * then calls loadLikes, which subscribes to ContentViewModel.fetchPages on an IO thread and hands
 * each PagingData to the adapter on the main thread. The adapter's load-state listener drives the
 * spinner, the status text and the retry button. Swipe, the retry button and the two bus events
 * all reach onRefresh, which clears the grid and starts a new subscription; onDestroyView disposes
 * the current one.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.paging.PagingData;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.ContentDataSource;
import com.mivilix.events.VideoRemovedEvent;
import com.mivilix.events.LikeChangedEvent;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.viewmodel.ContentViewModel;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing OnRefreshListener lets a swipe on refreshLayout call onRefresh directly.
 */
public class LikesFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built again on every onViewCreated; loadLikes, the click listener, the span lookup and
     * onRefresh all read this field.
     */
    protected ContentPagingAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private AppCompatImageView retryButton;
    private AppCompatTextView statusText;

    private ListLiveData pageState;
    private SessionPreferences userSession;
    /**
     * Holds the live fetchPages subscription; loadLikes disposes it before replacing it, so only
     * one stream submits pages to the adapter at a time.
     */
    private Disposable likesDisposable;
    

    /**
     * Footer retry callback; the view argument is ignored, and adapter.retry() repeats only the
     * failed load and keeps the loaded items, unlike onRefresh, which starts over.
     */
    private void retryLoad(View view){
        adapter.retry();
    }

    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops pages from being submitted once the view is gone; the next
        // onViewCreated starts a fresh subscription.
        if (likesDisposable != null) likesDisposable.dispose();
    }

    private void loadLikes(){

        // Because the provider is scoped to this fragment, every call returns the same
        // ContentViewModel while the fragment lives.
        ContentViewModel dataModel = new ViewModelProvider(this)
                .get(ContentViewModel.class);

        if (likesDisposable != null) likesDisposable.dispose();
        // subscribeOn runs the fetch on the IO scheduler, and observeOn brings each PagingData
        // back to the main thread, where submitData is called with the fragment lifecycle.
        likesDisposable = dataModel.fetchPages("like", MyApplication.getData(26),
                "all", userSession.getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<VideoInfo>>() {
                    @Override
                    public void accept(PagingData<VideoInfo> likePagingData) {
                        adapter.submitData(getLifecycle(), likePagingData);
                    }
                });

    }


    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so bus events arrive for as long as the fragment
        // is attached, not only while its view exists.
        ImageUtils.registerEventBus(this);
    }
    

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields outlive rotation, while the view, the adapter and the subscription are rebuilt
        // through onDestroyView and onViewCreated.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_likes, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ImageUtils.unregisterEventBus(this);
    }


    /**
     * ThreadMode.MAIN delivers the event on the main thread, which onRefresh needs because it
     * touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeVideo( LikeChangedEvent event){
        onRefresh();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportVideo( VideoRemovedEvent event){
        onRefresh();
    }


    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pageState = ListLiveData.getInstance();
        userSession = new SessionPreferences();
        statusText = view.findViewById(R.id.action_loading);
    
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // Posting defers the first load until after onViewCreated returns, so the adapter, the
        // span lookup and the load-state listener are already set and the spinner can show.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadLikes();
            }
        });

        retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // Undoes what the Error branch below hid before reloading from scratch.
                retryButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                onRefresh();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.likes_rcyl);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager manager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(manager);

        adapter = new ContentPagingAdapter(new ContentDataSource(), 2.0);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 1, true));
        recyclerView.setAdapter(adapter.withLoadStateFooter(new LoadStateAdapter(retryView -> retryLoad(retryView))));

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items whose view type is 0 take one of the three columns; any other type spans
                // the full row.
                return adapter.getItemViewType(position) == 0 ? 1 : 3;
            }
        });

        adapter.setOnItemClickListener(new ContentPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( VideoInfo data,  int position) {

                // The loaded items are published to the shared ListLiveData before the activity
                // starts, alongside the clicked Position.
                pageState.postList(adapter.snapshot());

                Intent intent = new Intent(requireContext(), ContentViewActivity.class);
                intent.putExtra("Position", position);
                // These extras repeat the arguments given to fetchPages in loadLikes and must stay
                // in step with them.
                intent.putExtra("Query", MyApplication.getData(26));
                intent.putExtra("UserId", userSession.getUserId());
                intent.putExtra("Category", "all");
                intent.putExtra("From", "like");
                startActivity(intent);
            }
        });

        adapter.addLoadStateListener(new kotlin.jvm.functions.Function1<androidx.paging.CombinedLoadStates, Unit>() {
            @Override
            public Unit invoke( androidx.paging.CombinedLoadStates state) {
                if(state.getRefresh() instanceof androidx.paging.LoadState.Loading) {
                    statusText.setText(R.string.loading);
                    statusText.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    refreshLayout.setRefreshing(true);
                }
                if(state.getRefresh() instanceof androidx.paging.LoadState.NotLoading){
                    // The empty message appears only when the refresh has finished, append has
                    // reached the end and nothing was loaded. For example, a user with no likes
                    // gives refresh NotLoading, endOfPaginationReached true and a snapshot of size
                    // 0.
                    if(state.getAppend().getEndOfPaginationReached() && adapter.snapshot().size() < 1){
                        statusText.setText(R.string.not_liked_content);
                        statusText.setVisibility(View.VISIBLE);
                    }
                    else
                        statusText.setVisibility(View.GONE);

                    refreshLayout.setRefreshing(false);
                }
                // On a refresh error the retry button replaces the list and the status text until
                // it is tapped.
                if(state.getRefresh() instanceof androidx.paging.LoadState.Error) {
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
        // clear the shown items before loading again
        adapter.submitData(getLifecycle(), PagingData.empty());

        // loadLikes disposes the old subscription, so refreshing in the middle of a load drops the
        // earlier stream.
        loadLikes();
    }
    

}
