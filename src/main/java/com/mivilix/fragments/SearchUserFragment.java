/*
 * Searches user accounts and shows the results as a paged list, with a Room-backed search history
 * above it. Query text arrives through the shared StringLiveData: each change filters the history,
 * clears the results and calls loadUsers with that text. The first posted load, a swipe refresh
 * and the retry button call loadUsers(null) for the default list instead. loadUsers subscribes to
 * an activity-scoped UserSearchViewModel and submits each PagingData to UserListAdapter3 on the
 * main thread. The adapter's load-state listener drives the status text, the spinner and the retry
 * button, and tapping the history header offers to clear all stored history.
 */
package com.mivilix.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.UserDataSource;
import com.mivilix.livedata.StringLiveData;
import com.mivilix.model.user.UserAccount;
import com.mivilix.rooms.history.HistoryDataBase;
import com.mivilix.rooms.history.History;
import com.mivilix.uiadapters.HistoryAdapter;
import com.mivilix.uiadapters.LoadStateAdapter;
import com.mivilix.uiadapters.UserListAdapter3;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.UserSearchViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SearchUserFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private UserListAdapter3 searchAdapter;
    private AppCompatTextView statusText;
    private AppCompatImageView retryButton;
    private SessionPreferences sessionManager;
    private LinearLayout historyLayout;
    private SwipeRefreshLayout refreshLayout;
    private HistoryAdapter historyAdapter;
    private HistoryDataBase historyDatabase;
    /**
     * Subscription to the newest user stream. loadUsers disposes it before replacing it, and
     * onDestroyView disposes it with the view.
     */
    private Disposable usersDisposable;
    /**
     * Backing list handed to HistoryAdapter. onResume refills it from the database and the clear
     * dialog empties it, and each change is followed by notifyDataSetChanged.
     */
    public List<History> historyItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_user, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            historyItems.clear();
            // Reloaded on every resume, so entries stored while this screen was away appear. If
            // the DAO throws, the exception is only printed and the list stays cleared.
            historyItems.addAll(historyDatabase.getHistoryDao().getAll());
            historyAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        historyDatabase = HistoryDataBase.getInstance();

        // The observer is tied to the view's lifecycle, so it is removed with the view and each
        // new view adds only its own.
        StringLiveData.getInstance().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String queryText) {
                // historyAdapter is created later in onViewCreated. While it is null, a query
                // change is ignored completely, including the user search.
                if (historyAdapter != null) {
                    // For example, "" hides the history, and so does any text while the adapter
                    // has no rows. The count checked here is the one from before this query's
                    // filter runs.
                    if (queryText.equals("") || historyAdapter.getItemCount() < 1) {
                        historyLayout.setVisibility(View.GONE);
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }

                    historyAdapter.getFilter().filter(queryText);
                    // Drops the previous query's results at once, before the new stream from
                    // loadUsers arrives.
                    searchAdapter.submitData(getLifecycle(), PagingData.empty());
                    // An empty string takes the same path as null in loadUsers, because
                    // TextUtils.isEmpty treats both as empty.
                    loadUsers(queryText);
                }
            }
        });

        sessionManager = new SessionPreferences();

        statusText = view.findViewById(R.id.text);

        RecyclerView historyRecycler = view.findViewById(R.id.user_history_rcyl);

        historyLayout = view.findViewById(R.id.layout_history);
        // The whole history header is the click target that opens the clear-history dialog.
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.clear_history)
                        .setMessage(R.string.clear_history_warning)
                        .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(requireContext(),R.string.history_cleared, Toast.LENGTH_SHORT).show();
                                historyLayout.setVisibility(View.GONE);
                                // Clears the in-memory list and the database rows. Clearing only
                                // the list would let the next onResume refill it from the
                                // database.
                                historyItems.clear();
                                historyAdapter.notifyDataSetChanged();
                                HistoryDataBase.getInstance().getHistoryDao().deleteAll();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(R.drawable.alert)
                        .show();
            }
        });
        historyAdapter = new HistoryAdapter(historyItems);
        historyRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posted so it runs after onViewCreated has created searchAdapter, which loadUsers submits
        // into. Passing null selects the default list.
        refreshLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   refreshLayout.setRefreshing(true);
                                   loadUsers(null);
                               }
                           }
        );

        retryButton = view.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the list before refreshing. The load-state listener then sets the final
                // visibility.
                retryButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        RecyclerView searchRecycler = view.findViewById(R.id.searchuser_list_rcyl);
        searchRecycler.setItemAnimator(new DefaultItemAnimator());
        searchAdapter = new UserListAdapter3(new UserDataSource());
        searchRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        // This adapter is replaced on the next line by the one wrapped with a footer built from
        // LoadStateAdapter. Only the wrapped one stays attached.
        searchRecycler.setAdapter(searchAdapter);
        searchRecycler.setAdapter(searchAdapter.withLoadStateFooter(new LoadStateAdapter(retryView -> retryLoad(retryView))));
        searchAdapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
            @Override
            public Unit invoke(CombinedLoadStates loadStates) {
                // Status UI follows the paging load state reported by getRefresh(). Loading shows the
                // spinner and the loading text.
                if (loadStates.getRefresh() instanceof LoadState.Loading) {
                    statusText.setText(R.string.loading);
                    statusText.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                }

                if (loadStates.getRefresh() instanceof LoadState.NotLoading) {
                    // For example, a search that returns no users and has no further page shows
                    // no_result_found. Any returned user hides the text.
                    if (loadStates.getAppend().getEndOfPaginationReached() && searchAdapter.snapshot().size() < 1) {
                        statusText.setText(R.string.no_result_found);
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        statusText.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                }

                if (loadStates.getRefresh() instanceof LoadState.Error) {
                    // A failed first load hides the list and shows the retry button, whose click
                    // restores the list and calls onRefresh.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the user stream so it no longer submits into the adapter of a destroyed view.
        if (usersDisposable != null) usersDisposable.dispose();
    }

    @Override
    public void onRefresh() {
        // Always reloads the default list with a null query, whatever text was last searched.
        searchAdapter.submitData(getLifecycle(), PagingData.empty());
        loadUsers(null);
    }

    private void retryLoad(View view) {
        // Re-runs only the failed page load inside the current PagingData.
        searchAdapter.retry();
    }

    // An empty query falls back to the stored user id
    private void loadUsers(String query) {
        UserSearchViewModel usersViewModel = new ViewModelProvider(requireActivity()).get(UserSearchViewModel.class);
        // Both the data key and the query depend on whether the query is empty: getData(20) with
        // the session user id, or getData(47) with the typed text. The ViewModel is scoped to the
        // activity. Each call disposes the previous subscription before it starts a new one.
        if (usersDisposable != null) usersDisposable.dispose();
        // Worked example: "bob" calls fetchPages(getData(47), "bob"), while null or "" calls
        // fetchPages(getData(20), getUserId()). Emissions move to the main thread before
        // submitData.
        usersDisposable = usersViewModel.fetchPages(MyApplication.getData(TextUtils.isEmpty(query) ? 20 : 47), TextUtils.isEmpty(query) ? sessionManager.getUserId() : query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<UserAccount>>() {
                    @Override
                    public void accept(PagingData<UserAccount> userList) {
                        searchAdapter.submitData(getLifecycle(), userList);
                    }
                });
    }
}
