/*
 * Lists the comments on the user's videos by filling in PagedNotiActivity with the comment layout,
 * its list id, a CommentsAdapter and pages from CommentsByUserViewModel.
 */
package com.mivilix.uiactivitis.notification;

import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.CommentDataSource;
import com.mivilix.model.comment.VideoComment;
import com.mivilix.uiadapters.CommentsAdapter;
import com.mivilix.viewmodel.CommentsByUserViewModel;

import io.reactivex.rxjava3.core.Flowable;

/**
 * Shows the comments made on the current user's videos; a row opens the commenter's profile.
 */
public class CommentNotiActivity extends PagedNotiActivity<VideoComment> {

    @Override
    protected int layout() {
        return R.layout.activity_notification_comment;
    }

    @Override
    protected int list() {
        return R.id.comment_rcyl;
    }

    @Override
    protected PagingDataAdapter<VideoComment, ?> createAdapter() {
        // The base class calls this once in onCreate; the adapter gets its own CommentDataSource.
        return new CommentsAdapter(new CommentDataSource());
    }

    @Override
    protected Flowable<PagingData<VideoComment>> pages(String userId) {
        // Called by the base class on the first load and on each refresh with the signed-in user
        // id; ViewModelProvider returns the same activity-scoped view model every time.
        return new ViewModelProvider(this).get(CommentsByUserViewModel.class).fetchPages(MyApplication.getData(18), userId);
    }
}
