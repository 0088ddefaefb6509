/*
 * Lists follow requests by filling in PagedNotiActivity with the request layout, its list id, a
 * FollowRequestAdapter and pages from RequestsByUserViewModel.
 */
package com.mivilix.uiactivitis.notification;

import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.FollowRequestDataSource;
import com.mivilix.followrequest.FollowRequestInfo;
import com.mivilix.uiadapters.FollowRequestAdapter;
import com.mivilix.viewmodel.RequestsByUserViewModel;

import io.reactivex.rxjava3.core.Flowable;

/**
 * Shows the follow requests sent to the current user; each row can be accepted or declined.
 */
public class FollowRequestNotiActivity extends PagedNotiActivity<FollowRequestInfo> {

    @Override
    protected int layout() {
        return R.layout.activity_notification_request;
    }

    @Override
    protected int list() {
        return R.id.request_rcyl;
    }

    @Override
    protected PagingDataAdapter<FollowRequestInfo, ?> createAdapter() {
        // The base class calls this once in onCreate, before it attaches the load-state listener;
        // the adapter gets its own FollowRequestDataSource.
        return new FollowRequestAdapter(new FollowRequestDataSource());
    }

    @Override
    protected Flowable<PagingData<FollowRequestInfo>> pages(String userId) {
        // Called by the base class on the first load and on each refresh with the signed-in user
        // id; ViewModelProvider returns the same activity-scoped view model every time.
        return new ViewModelProvider(this).get(RequestsByUserViewModel.class).fetchPages(MyApplication.getData(15), userId);
    }
}
