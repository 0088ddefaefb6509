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

import c.e.u0;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.ContentDataSource;
import com.mivilix.events.CountValue;
import com.mivilix.events.StubMarker;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.viewmodel.ContentViewModel;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiadapters.ContentLoadStateAdapter;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.SessionPreferences;

import e.a.a.d.f_2;

import g.a0;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LikesFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    protected ContentPagingAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private AppCompatImageView retryButton;
    private AppCompatTextView statusText;

    private ListLiveData pageState;
    private SessionPreferences userSession;
    

    /**
     * Wired to the load-state footer, so a failed page can be retried without dropping the pages
     * already shown.
     */
    private void retryLoad(View view){
        adapter.j();
    }

    
    /**
     * A new subscription is made on each call, so every refresh reloads the "like" list from the
     * start for the current user.
     */
    private void loadLikes(){

        ContentViewModel dataModel = new ViewModelProvider(this)
                .get(ContentViewModel.class);

        dataModel.getContent("like", MyApplication.getData(26),
                "all", userSession.getUserId())
                .n(e.a.a.i.a.b())
                .d(AndroidSchedulers.mainThread())
                .j(new f_2<u0<VideoInfo>>() {
                    @Override
                    public void accept(u0<VideoInfo> likePagingData) {
                        // Bound to this fragment's lifecycle, so paging data is only submitted
                        // while the fragment is alive.
                        adapter.l(getLifecycle(), likePagingData);
                    }
                });

    }


    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so like and report events reach the
        // fragment even while its view is being rebuilt.
        ImageUtils.registerEventBus(this);
    }
    

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and its adapter and session fields, across configuration changes.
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeVideo( StubMarker plainMarker){
        // Any like event reloads the whole list rather than patching one cell.
        onRefresh();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportVideo( CountValue plainMarker){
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
        // Posted so the spinner starts after the layout has been measured; calling setRefreshing
        // before that may not show the indicator.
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
                // The refresh layout must be visible again, because the error branch below hides
                // it.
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
        recyclerView.setAdapter(adapter.m(new ContentLoadStateAdapter(view2 -> retryLoad(view2))));

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 fills one of the three columns; any other type, such as the
                // load-state footer, spans the full row.
                return adapter.getItemViewType(position) == 0 ? 1 : 3;
            }
        });

        adapter.setOnItemClickListener(new ContentPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( VideoInfo data,  int position) {

                // Shares the current item list before opening the viewer, so the viewer can show
                // the same items at the tapped position.
                pageState.postList(adapter.k());

                Intent intent = new Intent(requireContext(), ContentViewActivity.class);
                intent.putExtra("Position", position);
                // These extras repeat the arguments given to getContent in loadLikes and must stay
                // in step with them.
                intent.putExtra("Query", MyApplication.getData(26));
                intent.putExtra("UserId", userSession.getUserId());
                intent.putExtra("Category", "all");
                intent.putExtra("From", "like");
                startActivity(intent);
            }
        });

        adapter.g(new g.h0.c.l<c.e.j, a0>() {
            @Override
            public a0 invoke( c.e.j state) {
                if(state.e() instanceof c.e.y.b_2) {
                    statusText.setText(R.string.loading);
                    statusText.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    refreshLayout.setRefreshing(true);
                }
                if(state.e() instanceof c.e.y.c_2){
                    // The empty message appears only when that check holds and the adapter has no
                    // items; otherwise the status text is hidden.
                    if(state.b().a() && adapter.k().size() < 1){
                        statusText.setText(R.string.not_liked_content);
                        statusText.setVisibility(View.VISIBLE);
                    }
                    else
                        statusText.setVisibility(View.GONE);

                    refreshLayout.setRefreshing(false);
                }
                if(state.e() instanceof c.e.y.a) {
                    retryButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);

                    // The spinner is left running on error, but its layout is hidden until the
                    // retry button is pressed.
                    refreshLayout.setRefreshing(true);
                }
                return null;
            }
        });

    }

    
    @Override
    public void onRefresh() {
        // clear the shown items before loading again
        adapter.l(getLifecycle(), u0.b());

        loadLikes();
    }
    

}
