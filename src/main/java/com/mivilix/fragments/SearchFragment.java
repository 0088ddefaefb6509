/*
 * Builds the search screen from three parts: a tap target, a horizontal challenge carousel with a
 * pager indicator, and a vertical category list. The tap target opens SearchActivity for logged-in
 * users and LoginActivity for everyone else. Both adapters receive the same challenges list, which
 * loadChallenges refills in place before notifying both. A SearchVisibilityEvent with value true
 * starts an auto-scroll loop on the field handler two seconds later; a false value or onDetach
 * removes all its callbacks. The scroll listener writes the first visible position into
 * currentPosition, and the loop advances from that value, so a manual swipe changes where
 * auto-scrolling continues.
 */
package com.mivilix.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.events.SearchVisibilityEvent;
import com.mivilix.model.challenge.ChallengesResponse;
import com.mivilix.overflowindicator.OverflowPagerIndicator;
import com.mivilix.overflowindicator.PagerIndicatorAttacher;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.user.SearchActivity;
import com.mivilix.uiadapters.CategoryAdapter2;
import com.mivilix.uiadapters.ChallengePageAdapter;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends Fragment {

    private ChallengePageAdapter challengeAdapter;
    /**
     * Passed to both adapters and cleared and refilled in place by loadChallenges rather than
     * replaced.
     */
    private List<Object> challenges;
    private OverflowPagerIndicator pagerIndicator;
    private RecyclerView challengeList;
    private SessionPreferences userSession;
    private ProgressBar progressBar;
    private LinearLayout retryLayout;

    /**
     * Every auto-scroll tick is queued on this one handler, so a single
     * removeCallbacksAndMessages(null) cancels the whole loop.
     */
    Handler handler = new Handler();
    /**
     * Index of the carousel item the loop last scrolled to or the user last left visible; the loop
     * advances from it.
     */
    private int currentPosition = 0;

    /**
     * Stays null when the host is not an AppCompatActivity, and is passed as is to
     * CategoryAdapter2.
     */
    private AppCompatActivity hostActivity;

    private CategoryAdapter2 categoryAdapter;



    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof AppCompatActivity) {
            hostActivity = (AppCompatActivity) context;
        }
        super.onAttach(context);
        ImageUtils.registerEvents(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ImageUtils.unregisterEvents(this);
        // Drops pending ticks so no scroll runs after the fragment leaves its activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The category rows' content subscriptions end with the view that shows them.
        categoryAdapter.dispose();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        challenges = new ArrayList<>();

        userSession = new SessionPreferences();

        View appBarLayout = view.findViewById(R.id.app_bar);
        // The bar is black only for the stored theme "Dark"; any other value gives white.
        appBarLayout.setBackgroundColor(
                new PermanentPreferences().getTheme().equals("Dark") ? Color.BLACK :
                        Color.WHITE);


        LinearLayout searchLayout = view.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching needs a session; without one the tap leads to login instead.
                if (userSession.isLoggedIn()) {
                    requireContext().startActivity(new Intent(
                            requireContext(),
                            SearchActivity.class));
                } else {
                    requireContext().startActivity(new Intent(
                            requireContext(),
                            LoginActivity.class));
                }
            }
        });

        //Building challenge list
        LinearLayoutManager challengeLayoutManager = new LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        challengeAdapter = new ChallengePageAdapter(challenges);
        challengeList = view.findViewById(R.id.list_challenge_rcyl);
        challengeList.setLayoutManager(challengeLayoutManager);
        challengeList.setAdapter(challengeAdapter);


        pagerIndicator = view.findViewById(R.id.overflow_indicator);
        // The indicator is linked to the list directly here and also through
        // PagerIndicatorAttacher below.
        pagerIndicator.attachToRecyclerView(challengeList);

        PagerIndicatorAttacher indicatorAttacher = new PagerIndicatorAttacher(pagerIndicator);
        indicatorAttacher.attachToRecyclerView(challengeList);


        // Runs before progressBar and retryLayout are assigned. Its callbacks are delivered later
        // through the main-thread scheduler, after onViewCreated has set those fields.
        loadChallenges();

        progressBar = view.findViewById(R.id.search_progress);
        retryLayout = view.findViewById(R.id.retry_layout);

        view.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadChallenges();
            }
        });

        challengeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Records where the user stopped, or -1 while the list has no items; the loop's
                // wrap rule turns -1 into 0 when the list is empty.
                currentPosition = manager.findFirstVisibleItemPosition();
            }
        });

        RecyclerView categotyList = view.findViewById(R.id.categoty_list_rcly);
        LinearLayoutManager categoryManager = new LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false);

        categotyList.setLayoutManager(categoryManager);
        categoryAdapter = new CategoryAdapter2(hostActivity, challenges);
        categotyList.setAdapter(categoryAdapter);


    }


    private void loadChallenges() {

        // Emptied first so a retry after a partial or failed load does not append duplicates.
        challenges.clear();

        ApiClient.getService().getChallengeByUrl(MyApplication.getData(38))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ChallengesResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull ChallengesResponse response) {
                        // Both adapters see the new items through the shared list, so both are
                        // notified.
                        challenges.addAll(response.getProducts());
                        challengeAdapter.notifyDataSetChanged();
                        categoryAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The retry button brings back the progress bar and repeats this request.
                        retryLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });


    }


    // Moves the challenge list one item forward every two seconds, wrapping back to the start
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {

            // At the last index, or past it (an empty list or a list that shrank), the position
            // wraps to 0.
            if (currentPosition >= challenges.size() - 1) {
                currentPosition = 0;
            } else {
                // With four challenges the positions run 0, 1, 2, 3, then back to 0.
                currentPosition++;
            }

            // The loop stops rescheduling itself once the host activity is finishing.
            if (!requireActivity().isFinishing()) {
                challengeList.smoothScrollToPosition(currentPosition);
                pagerIndicator.setCurrentPage(currentPosition);

                // The runnable reposts itself, so one start keeps it ticking until its callbacks
                // are removed or the activity finishes.
                handler.postDelayed(autoScrollRunnable, 2000);
            }

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVisableFragment(SearchVisibilityEvent value) {

        // True means the search page became visible and auto-scrolling should start.
        if (value.value) {

            // The first tick goes through the field handler too, so hiding or detaching within two
            // seconds of showing cancels it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoScrollRunnable.run();
                }
            }, 2000);

        } else {
            // Cancels every tick queued on the field handler, including a pending first tick.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
