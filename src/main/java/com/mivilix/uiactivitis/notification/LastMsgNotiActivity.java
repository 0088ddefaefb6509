/*
 * Lists the last message of each chat by filling in PagedNotiActivity with the message layout, its
 * list id, a MessagesAdapter and pages from LastMessagesViewModel.
 */
package com.mivilix.uiactivitis.notification;

import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.MessageDataSource;
import com.mivilix.chat.ChatMessage;
import com.mivilix.uiadapters.MessagesAdapter;
import com.mivilix.viewmodel.LastMessagesViewModel;

import io.reactivex.rxjava3.core.Flowable;

/**
 * Shows the last message of each of the current user's chats; a row opens the chat and marks it
 * seen.
 */
public class LastMsgNotiActivity extends PagedNotiActivity<ChatMessage> {

    @Override
    protected int layout() {
        return R.layout.activity_notification_msg;
    }

    @Override
    protected int list() {
        return R.id.msg_rcyl;
    }

    @Override
    protected PagingDataAdapter<ChatMessage, ?> createAdapter() {
        // The base class calls this once in onCreate; the adapter gets its own MessageDataSource.
        return new MessagesAdapter(new MessageDataSource());
    }

    @Override
    protected Flowable<PagingData<ChatMessage>> pages(String userId) {
        // Called by the base class on the first load and on each refresh with the signed-in user
        // id; ViewModelProvider returns the same activity-scoped view model every time.
        return new ViewModelProvider(this).get(LastMessagesViewModel.class).fetchPages(MyApplication.getData(27), userId);
    }
}
