/*
 * Pages through the accounts matching a search query on a given server and marks those whose login
 * user id is in the local blocked-users database. The API call runs on the io scheduler, and
 * results are delivered on the main thread and mapped into a page. onErrorReturn wraps any
 * upstream or mapping error in LoadResult.Error. The key counts pages from 0 and rises by one per
 * non-empty page. getRefreshKey maps the page near the anchor back to that page's key.
 */
package com.mivilix.paging;

import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import com.mivilix.model.user.UserAccount;
import com.mivilix.model.user.UserListResponse;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.retrofit.ApiClient;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class UserQueryPagingSource extends androidx.paging.rxjava3.RxPagingSource<Long, UserAccount> {

    String servername;
    String query;

    private final BlockedUsersDatabase blockedUsers;

    public UserQueryPagingSource(String servername, String query) {
        this.servername = servername;
        this.query = query;
        blockedUsers = BlockedUsersDatabase.getInstance();
    }

    // Loads one page; users in the local block list are marked as blocked.
    @Override
    public Single<PagingSource.LoadResult<Long, UserAccount>> loadSingle(PagingSource.LoadParams<Long> loadParams) {
        // A missing key marks the initial load and becomes offset 0.
        long offset = (loadParams.getKey() != null) ? loadParams.getKey() : 0;

        // The same offset counter is sent for each page. The search text is fixed per instance, so
        // a new query needs a new source.
        return ApiClient.getApiService().getUserByQuery(servername, query, offset)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<UserListResponse, PagingSource.LoadResult<Long, UserAccount>>() {
                    @Override
                    public PagingSource.LoadResult<Long, UserAccount> apply(UserListResponse data) {
                        List<UserAccount> users = new ArrayList<>();
                        for(int i=0; i<data.getProduct().size(); i++) {
                            UserAccount userAccount = data.getProduct().get(i);
                            users.add(userAccount);
                            // A match sets the status on the object already in the list. Other
                            // users keep the status from the response.
                            if(blockedUsers.blockedUserDao().existsByBlockedId(userAccount.getLoginUserId())){
                                userAccount.setBlockStatus("Blocked");
                            }
                        }

                        // Loading only goes forward. For example, key 0 with results yields next
                        // key 1, while an empty result ends paging.
                        return new PagingSource.LoadResult.Page<>(
                                users,
                                null,
                                users.isEmpty() ? null : (offset + 1)
                        );
                    }
                })
                .onErrorReturn(PagingSource.LoadResult.Error::new);

    }

    // Key to reload from, taken from the page nearest the anchor position.
    @Override
    public Long getRefreshKey(PagingState<Long, UserAccount> state) {
        Integer anchorPosition = state.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }
        PagingSource.LoadResult.Page<Long, UserAccount> anchorPage = state.closestPageToPosition(anchorPosition);
        if (anchorPage == null) {
            return null;
        }
        // Pages from loadSingle all have a null prevKey, so the result comes from nextKey.
        Long prevKey = anchorPage.getPrevKey();
        if (prevKey != null) {
            return prevKey + 1;
        }
        Long nextKey = anchorPage.getNextKey();
        // For example, a page with nextKey 1 was loaded with key 0. A page with no results leaves
        // nextKey null, so the method returns null and the reload restarts from 0.
        if (nextKey != null) {
            return nextKey - 1;
        }
        return null;
    }

}
