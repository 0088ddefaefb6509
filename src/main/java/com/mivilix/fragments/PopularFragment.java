/*
 * Shows the "popular" list for the user's language as a two-column paged grid, with
 * swipe-to-refresh, a back-to-top button, a retry layout and a no-network snackbar. onViewCreated
 * wires the views and the adapter, then posts the first loadPopular. That call derives category
 * from the session language, warns when the network is down, and subscribes to
 * ContentViewModel.fetchPages, submitting each PagingData on the main thread. The adapter's
 * load-state listener switches between the loading, empty and error views. Language and removal
 * events, the retry button and a return from system settings all go through onRefresh, which
 * clears the grid and reloads.
 */
package com.mivilix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.paging.PagingData;

import com.google.android.material.snackbar.Snackbar;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.ContentDataSource;
import com.mivilix.events.VideoRemovedEvent;
import com.mivilix.events.LanguageChangedEvent;
import com.mivilix.events.LoginChangedEvent;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.viewmodel.ContentViewModel;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.NetworkUtils;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing OnRefreshListener lets a swipe on refreshLayout call onRefresh directly.
 */
public class PopularFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    protected ContentPagingAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private AppCompatImageView backTopButton;

    /**
     * Kept as a field so the back-to-top click handler can scroll it.
     */
    private RecyclerView recyclerView;
    private LinearLayout retryLayout;
    private AppCompatTextView statusText;

    private SessionPreferences userSession;
    private ListLiveData pageState;
    /**
     * The current fetchPages subscription, disposed before each new load and in onDestroyView, so
     * only one stream feeds the adapter.
     */
    private Disposable popularDisposable;

    /**
     * Opens system settings from the no-network snackbar; its result callback reloads the list.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Set by loadPopular and read again by the item click listener, so the extras carry the
     * category of the most recent load.
     */
    private String category;


    /**
     * Footer retry callback; the view argument is ignored, and adapter.retry() repeats only the
     * failed load without clearing loaded items.
     */
    private void retryLoad(View view){
        adapter.retry();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pages from reaching the adapter after the view is destroyed.
        if (popularDisposable != null) popularDisposable.dispose();
    }

    private void loadPopular(){

        category = userSession.getLanguage();
        // keep only the text inside the parentheses
        try {
            // For example, "English (en)" gives indexOf("(") + 1 = 9 and indexOf(")") = 11, so
            // category becomes "en". Without a ")" the end index is -1 and substring throws, so
            // category keeps the whole language string. A null language is caught the same way and
            // leaves category null.
            category = category.substring(category.indexOf("(") + 1, category.indexOf(")"));
        }catch (Exception e){
            e.getMessage();
        }

        // Only a warning: the fetch below still runs, and a failed load shows the retry layout
        // through the load-state listener.
        if(!new NetworkUtils(requireContext()).isNetworkAvailable()){

            Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content),
                            getString(R.string.no_internet_connection),
                            Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(
                    getResources().getString(R.string.turn_on), new View.OnClickListener() {
                        @Override
                        public void onClick( View view) {
                            // The result callback registered in onViewCreated runs when the user
                            // returns from settings.
                            settingsLauncher.launch(new Intent(Settings.ACTION_SETTINGS));

                            snackbar.dismiss();
                        }
                    }
            );
            snackbar.show();
        }

        // Scoped to this fragment, so the same ContentViewModel instance is reused across
        // refreshes.
        ContentViewModel dataModel = new ViewModelProvider(this)
                .get(ContentViewModel.class);
        if (popularDisposable != null) popularDisposable.dispose();
        // The fetch runs on the IO scheduler, and observeOn brings each PagingData back to the
        // main thread for submitData.
        popularDisposable = dataModel.fetchPages("popular", MyApplication.getData(1),
                category, userSession.getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<VideoInfo>>() {
                    @Override
                    public void accept(PagingData<VideoInfo> contentPagingData) {
                        adapter.submitData(getLifecycle(), contentPagingData);
                    }
                });

    }


    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so events can arrive at any time while the
        // fragment is attached.
        ImageUtils.registerEventBus(this);
    }


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // allows to prevent destroying fragment and save fragment state after rotation changes
        // keep the fragment and all its data across screen rotation
        setRetainInstance(true);
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popular,
                container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ImageUtils.unregisterEventBus(this);
    }


    /**
     * A language change reloads the list, and loadPopular reads the new language into category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageRefresh( LanguageChangedEvent event){
        onRefresh();
    }


    /**
     * A removed video triggers a full reload so it drops out of the grid.
     */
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
        // Shown at once so the screen reads as loading before the first load-state callback
        // arrives.
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.loading);

        backTopButton = view.findViewById(R.id.back_top);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                recyclerView.smoothScrollToPosition(0);

                backTopButton.setVisibility(View.INVISIBLE);
            }
        });

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // Posting defers the first load until after onViewCreated returns, when the adapter, the
        // listeners and settingsLauncher are all assigned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadPopular();
            }
        });

        recyclerView = view.findViewById(R.id.popular_rcyl);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager manager = new GridLayoutManager(requireContext(), 2);
        recyclerView.setLayoutManager(manager);

        // A new adapter each time the view is created; the retained fragment keeps no items from
        // the previous view.
        adapter = new ContentPagingAdapter(new ContentDataSource(), 1.2);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 1, true));
        recyclerView.setAdapter(adapter.withLoadStateFooter(new LoadStateAdapter(retryView -> retryLoad(retryView))));

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one of the two columns; any other type spans both.
                return adapter.getItemViewType(position) == 0 ? 1 : 2;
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
                // Query, Category and From repeat the fetchPages arguments of loadPopular and must
                // stay in step with them.
                intent.putExtra("Query", MyApplication.getData(1));
                intent.putExtra("UserId", userSession.getUserId());
                intent.putExtra("Category", category);
                intent.putExtra("From", "popular");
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
                    // The empty message appears only when refresh is NotLoading, append has
                    // reached the end and the snapshot holds no items, for example a language with
                    // nothing to list.
                    if(state.getAppend().getEndOfPaginationReached() && adapter.snapshot().size() < 1){
                        statusText.setText(R.string.not_following_yet);
                        statusText.setVisibility(View.VISIBLE);
                    }
                    else
                        statusText.setVisibility(View.GONE);

                    refreshLayout.setRefreshing(false);
                }
                // On a refresh error the retry layout replaces the list. retryLayout is assigned
                // further down in onViewCreated, before any load starts, because the first load is
                // posted.
                if(state.getRefresh() instanceof androidx.paging.LoadState.Error) {
                    retryLayout.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);

                    refreshLayout.setRefreshing(true);
                }
                return null;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled( RecyclerView recyclerView,  int dx,  int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy > 0 means the list moved down, so the button appears; scrolling up, or a zero
                // dy, hides it.
                if (dy > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.INVISIBLE);
                }

            }
        });

        retryLayout = view.findViewById(R.id.retry_layout);
        view.findViewById(R.id.retry_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view) {
                        // Hides the error view, then reloads from scratch rather than retrying
                        // only the failed page.
                        retryLayout.setVisibility(View.GONE);
                        onRefresh();
                    }
                }
        );

        // Registered in onViewCreated, before the fragment starts, which the activity-result API
        // needs so the launcher can be used later from the snackbar.
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult( ActivityResult result) {

                        onRefresh();
                        // Tells other subscribers on the default bus that they may need to reload
                        // after the settings screen.
                        EventBus.getDefault().post(new LoginChangedEvent());
                    }
                });

    }


    @Override
    public void onRefresh() {

        // clear the shown items before loading again
        adapter.submitData(getLifecycle(), PagingData.empty());

        // loadPopular disposes the previous subscription, so an earlier load in progress is
        // dropped.
        loadPopular();
    }

}
