// Stand-in for ChatKit's (com.stfalcon.chatkit) MessagesList, which is not served here: a
// RecyclerView that shows a MessagesListAdapter newest message at the bottom and asks the
// adapter's load-more listener for older messages when the list is scrolled to its oldest end.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

public class MessagesList extends RecyclerView {

    /** Older messages are asked for when fewer than this many rows remain past the last shown. */
    private static final int VISIBLE_THRESHOLD = 5;

    private OnScrollListener loadMoreScrollListener;

    public MessagesList(@NonNull Context context) {
        super(context);
    }

    public MessagesList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lays the messages out bottom up (position 0, the newest, at the bottom) and watches the
     * scroll position for the oldest end. Setting an adapter again replaces the earlier watcher.
     */
    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        // The attributes are ignored here too, so ChatKit's XML styling of the message list has no
        // effect in this stub.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        if (loadMoreScrollListener != null) {
            removeOnScrollListener(loadMoreScrollListener);
        }
        loadMoreScrollListener = new LoadMoreScrollListener(layoutManager, adapter);
        addOnScrollListener(loadMoreScrollListener);
        super.setAdapter(adapter);
    }

    /**
     * Calls the load-more listener once per growth of the list: after a call it waits until the
     * list holds more rows than before, so a page that brings nothing ends the asking.
     */
    private static class LoadMoreScrollListener extends OnScrollListener {
        private final LinearLayoutManager layoutManager;
        private final MessagesListAdapter<?> adapter;
        private int currentPage = 0;
        private int previousTotal = 0;
        private boolean loading = true;

        LoadMoreScrollListener(LinearLayoutManager layoutManager, MessagesListAdapter<?> adapter) {
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            MessagesListAdapter.OnLoadMoreListener listener = adapter.getLoadMoreListener();
            if (listener == null) {
                return;
            }
            int total = layoutManager.getItemCount();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (total < previousTotal) {
                previousTotal = total;
            }
            if (loading && total > previousTotal) {
                loading = false;
                previousTotal = total;
            }
            if (!loading && lastVisible + VISIBLE_THRESHOLD > total) {
                currentPage++;
                loading = true;
                listener.onLoadMore(currentPage, total);
            }
        }
    }
}
