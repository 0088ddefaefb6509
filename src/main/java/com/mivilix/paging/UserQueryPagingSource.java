package com.mivilix.paging;

import c.e.x0;
import c.e.z0;

import com.mivilix.model.user.UserAccount;
import com.mivilix.model.user.UserListResponse;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.retrofit.ApiClient;

import e.a.a.a.x;
import e.a.a.d.n;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are keyed by a page counter starting at 0. Each page's next key is its own key plus 1.
 */
public class UserQueryPagingSource extends androidx.paging.rxjava3.c_2<Long, UserAccount> {

    String query;
    String authToken;

    private final BlockedUsersDatabase blockedUsers;

    public UserQueryPagingSource(String query, String authToken) {
        this.query = query;
        this.authToken = authToken;
        blockedUsers = BlockedUsersDatabase.getInstance();
    }

    // Loads one page; users in the local block list are marked as blocked.
    @Override
    public x<x0.b_2<Long, UserAccount>> i(x0.a<Long> loadParams) {
        // A null key means the first load, or a refresh with no derived key, so loading starts at
        // offset 0.
        long offset = (loadParams.a() != null) ? loadParams.a() : 0;

        return ApiClient.getApiService().getUserByQuery(query, authToken, offset)
                .l(e.a.a.i.a.b())
                .g(io.reactivex.rxjava3.android.b.b_2.b())
                .f(new n<UserListResponse, x0.b_2<Long, UserAccount>>() {
                    @Override
                    public x0.b_2<Long, UserAccount> apply(UserListResponse data) {
                        List<UserAccount> users = new ArrayList<>();
                        for(int i=0; i<data.getProduct().size(); i++) {
                            UserAccount userAccount = data.getProduct().get(i);
                            users.add(userAccount);
                            // The lookup runs once per user in the page. The account is already in
                            // the list, so the mark still reaches the returned page.
                            if(blockedUsers.blockedUserDao().isBlocked(userAccount.getId())){
                                userAccount.setBlockStatus("Blocked");
                            }
                        }

                        // The previous key is always null, so paging only moves forward. An empty
                        // page leaves the next key null, which stops further loads. Example: key 0
                        // with results gives next key 1.
                        return new x0.b_2.b_3<>(
                                users,
                                null,
                                users.isEmpty() ? null : (offset + 1)
                        );
                    }
                })
                .h(x0.b_2.a::new);

    }

    // Key to reload from, taken from the page nearest the anchor position.
    @Override
    public Long d(z0<Long, UserAccount> state) {
        Integer anchorPosition = state.c();
        // Null falls back to offset 0 on the next load.
        if (anchorPosition == null) {
            return null;
        }
        x0.b_2.b_3<Long, UserAccount> anchorPage = state.b(anchorPosition);
        if (anchorPage == null) {
            return null;
        }
        Long nextKey = anchorPage.e();
        if (nextKey != null) {
            return nextKey + 1;
        }
        Long prevKey = anchorPage.d();
        if (prevKey != null) {
            return prevKey - 1;
        }
        return null;
    }

}
