/*
 * Shows the signed-in user's blocked users through an RxJava stream from BlockedUsersViewModel
 * that feeds a paging adapter. onCreate builds the views and the adapter, then posts the first
 * load. loadBlockedUsers and onRefresh both replace the stream. The adapter's load-state listener
 * drives the label text, the spinner and the retry button. A retry from the list footer retries
 * only the failed page, while the full-screen retry button restarts from an empty list.
 */
package com.mivilix.uiactivitis.user;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.comparators.BlockedUserComparator;
import com.mivilix.events.UserRelationChangedEvent;
import com.mivilix.model.blocked.BlockedUser;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiadapters.BlocklistAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.BlockedUsersViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen listing the blocked users as a paged list with pull-to-refresh; removals arrive as
 * UserRelationChangedEvent events over the event bus registered in onCreate.
 */
public class BlockUserAcivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * The paged adapter that every other member reads from; its snapshot is what the empty check
     * and onUnblock inspect.
     */
    protected BlocklistAdapter adapter;

    /**
     * One label serves both the loading text and the no-one-blocked message; the load-state
     * listener switches its text and visibility.
     */
    AppCompatTextView emptyText;
    SessionPreferences session;
    SwipeRefreshLayout refreshLayout;

    /**
     * Shown only by the error branch of the load-state listener, and hidden again when pressed.
     */
    AppCompatImageView retryButton;
    /**
     * Current subscription to the paged stream, kept so that a new load or onDestroy can dispose
     * it.
     */
    private Disposable disposable;




    /**
     * Footer retry: asks the adapter to retry the failed load without clearing rows already shown.
     */
    private void onRetryClick(View view) {

        adapter.retry();
    }


    public void loadBlockedUsers() {
        // Disposing first keeps a single stream feeding the adapter; otherwise an older stream
        // could keep calling submitData on the same adapter.
        if (disposable != null)
            disposable.dispose();

        // A ViewModelProvider scoped to this activity hands back the same view model on every
        // call, so repeated loads reuse it.
        BlockedUsersViewModel model = new ViewModelProvider(BlockUserAcivity.this).get(BlockedUsersViewModel.class);


        // The request takes a value from MyApplication.getData and the session user id. It runs on
        // the io scheduler and is observed on the main thread, because submitData below updates
        // the adapter from inside the callback.
        disposable = (model.fetchPages( MyApplication.getData(35), session.getUserId())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PagingData<BlockedUser>>() {
            @Override
            public void accept(PagingData<BlockedUser> blockedUserPagingData) {

                // The lifecycle overload ties the collection of each submitted PagingData to this
                // activity's lifecycle.
                adapter.submitData(BlockUserAcivity.this.getLifecycle(), blockedUserPagingData);


            }
        });


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user);
        ActivityTransitions.transitionToNext(this);
        // Registered here and unregistered in onDestroy, so onUnblock receives events for the
        // whole life of the screen.
        ImageUtils.registerEventBus(this);


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        session = new SessionPreferences();
        // setStatusBarColor exists only from Lollipop, hence the version check; the stored theme
        // "Dark" picks the dark colour and any other value the accent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermanentPreferences settings = new PermanentPreferences();
            String currentTheme = settings.getTheme();
            if (currentTheme.equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }


        emptyText = findViewById(R.id.text);
        // Visible from the start so the loading text can appear before the first rows do.
        emptyText.setVisibility(View.VISIBLE);


        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posted so the spinner is switched on and the first load starts once the layout is
        // attached, rather than in the middle of onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadBlockedUsers();
            }
        });


        retryButton = findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Undoes what the error branch of the load-state listener hid, then restarts from
                // an empty list through onRefresh.
                retryButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                onRefresh();
            }
        });


        RecyclerView listRcyl = findViewById(R.id.blocked_list_rcyl);
        listRcyl.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlocklistAdapter(new BlockedUserComparator());
        // The footer shows append progress and append errors under the list; its retry button
        // calls onRetryClick.
        listRcyl.setAdapter(adapter.withLoadStateFooter(new LoadStateAdapter(it -> onRetryClick(it))));


        // Runs on every load-state change but inspects only the refresh state, so append failures
        // are left to the footer.
        adapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
            @Override
            public Unit invoke(CombinedLoadStates state) {
                if (state.getRefresh() instanceof LoadState.Loading) {
                    emptyText.setText(R.string.loading);
                    emptyText.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);

                }
                if (state.getRefresh() instanceof LoadState.NotLoading) {
                    // The empty message needs both conditions: no rows in the snapshot and no
                    // further pages to append. Example: a first page of 0 rows with the end
                    // reached shows the message, while 0 rows with more pages expected hides the
                    // label.
                    if (state.getAppend().getEndOfPaginationReached() && adapter.snapshot().size() < 1) {
                        emptyText.setText(R.string.not_blocked_anyone);
                        emptyText.setVisibility(View.VISIBLE);
                    }else{

                        emptyText.setVisibility(View.GONE);

                    }


                    refreshLayout.setRefreshing(false);

                }
                // A failed full load hides the list area and the label, leaving only the retry
                // button.
                if (state.getRefresh() instanceof LoadState.Error) {
                    retryButton.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(true);
                }

                // Function1 must return Unit, and returning null is accepted on the Java side.
                return null;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops the paged stream from submitting into the adapter after the
        // activity is destroyed.
        ImageUtils.unregisterEventBus(this);
        if (disposable != null)
            disposable.dispose();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed so it gets the same transition as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Finds the first snapshot row whose blocked id contains the given id and reloads the list;
     * placeholders come back as null and are skipped. Matching uses contains, so an id that is a
     * substring of another id also matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnblock(final UserRelationChangedEvent userid) {
        for (int i = 0; i < adapter.snapshot().size(); i++) {
            BlockedUser blockedUser = adapter.snapshot().get(i);
            if (blockedUser != null) {
                if (blockedUser.getBlockedId().contains(userid.value)) {
                    // The list reloads from the source, so the rows and the paged data under
                    // them stay in step.
                    adapter.refresh();
                    // Stops at the first match, since a single refresh reloads the whole list.
                    break;
                }
            }
        }
    }


    @Override
    public void onRefresh() {

        // Submitting empty data clears the rows at once, so no stale entries stay on screen while
        // loadBlockedUsers builds a new stream.
        adapter.submitData(this.getLifecycle(), PagingData.empty());
        loadBlockedUsers();
    }
}
