/*
 * Loads the latest-message list page by page for Paging 3. Within each page it keeps the first
 * message from each sender, and it marks messages whose sender is in the local blocked-users table
 * with the block status "Blocked". A result page is empty only when the server page is empty, and
 * that ends the list.
 */
package com.mivilix.paging;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource.LoadParams;
import androidx.paging.PagingSource.LoadResult;
import androidx.paging.PagingState;
import androidx.paging.rxjava3.RxPagingSource;

import com.mivilix.chat.ChatMessage;
import com.mivilix.chat.ChatMessageListResponse;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LastMessagesPagingSource extends RxPagingSource<Long, ChatMessage> {
    String token, userId;
    private final BlockedUsersDatabase blockedUsersDatabase;

    public LastMessagesPagingSource(String t, String u) {
        token = t;
        userId = u;
        blockedUsersDatabase=BlockedUsersDatabase.getInstance();
    }

    @NonNull
    @Override
    public Single<LoadResult<Long, ChatMessage>> loadSingle(@NonNull LoadParams<Long> params) {
        // A null key is the first load, at page 0.
        long page = params.getKey() != null ? params.getKey() : 0;

        return ApiClient.getService()
                .getLastMsgByUserId(token, userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ChatMessageListResponse, LoadResult<Long, ChatMessage>>() {
                    @NonNull
                    @Override
                    public LoadResult<Long, ChatMessage> apply(@NonNull ChatMessageListResponse response) {
                        List<ChatMessage> chatLists = new ArrayList<>();
                        // Deduplication works within one page only and is keyed on the sender.
                        HashSet<String> set = new HashSet<>();
                        for (int i = 0; i < response.getProductList().size(); i++) {
                            ChatMessage chatMessage = response.getProductList().get(i);
                            // For example, senders A, B, A give a page containing A's first
                            // message and B's message; the later message from A is dropped.
                            if (set.add(chatMessage.getSenderId())) {
                                chatLists.add(chatMessage);
                            }
                            // The block check runs for every message, including dropped
                            // duplicates, and changes the message object in place.
                            if (blockedUsersDatabase.blockedUserDao().existsByBlockedId(chatMessage.getSenderId())) {
                                chatMessage.setBlockStatus("Blocked");
                            }
                        }
                        // prevKey is null, so paging only goes forward. The next key is page + 1
                        // until a page comes back empty.
                        return new LoadResult.Page<>(
                                chatLists,
                                null,
                                chatLists.isEmpty() ? null : page + 1);
                    }
                }).onErrorReturn(LoadResult.Error::new);
    }

    /**
     * Returns the key of the page nearest the anchor position. prevKey is always null, so nextKey
     * - 1 is used: a next key of 2 gives 1. The last page has neither key, so it gives null and
     * the refresh starts over at page 0.
     */
    @Override
    public Long getRefreshKey(@NonNull PagingState<Long, ChatMessage> s) {
        Integer anchorPosition = s.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }

        LoadResult.Page<Long, ChatMessage> anchorPage = s.closestPageToPosition(anchorPosition);
        if (anchorPage == null) {
            return null;
        }

        Long key = anchorPage.getPrevKey();
        if (key != null) {
            return key + 1;
        }
        key = anchorPage.getNextKey();
        if (key != null) {
            return key - 1;
        }
        return null;
    }
}
