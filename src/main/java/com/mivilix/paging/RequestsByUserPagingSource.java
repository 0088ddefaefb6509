package com.mivilix.paging;

import c.e.x0;
import c.e.z0;

import com.mivilix.followrequest.FollowRequestInfo;
import com.mivilix.followrequest.FollowRequestListResponse;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.retrofit.ApiClient;

import e.a.a.a.x;
import e.a.a.d.n;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are keyed by a page counter starting at 0, not by item position. Each page's next key is
 * its own key plus 1.
 */
public class RequestsByUserPagingSource extends androidx.paging.rxjava3.c_2<Long, FollowRequestInfo> {
    String query;
    String authToken;
    private final BlockedUsersDatabase blockedUsers;

    public RequestsByUserPagingSource(String query, String authToken) {
        this.query = query;
        this.authToken = authToken;
        blockedUsers = BlockedUsersDatabase.getInstance();
    }

    // Loads one page; entries whose user is in the local block list are marked as blocked.
    @Override
    public x<x0.b_2<Long, FollowRequestInfo>> i(x0.a<Long> loadParams) {
        // A null key means the first load, or a refresh where no key could be derived, so paging
        // starts again at offset 0.
        long offset = (loadParams.a() != null) ? loadParams.a() : 0;

        return ApiClient.getApiService().getRequestByUserId(query, authToken, offset)
                .l(e.a.a.i.a.b())
                .g(io.reactivex.rxjava3.android.b.b_2.b())
                .f(new n<FollowRequestListResponse, x0.b_2<Long, FollowRequestInfo>>() {
                    @Override
                    public x0.b_2<Long, FollowRequestInfo> apply(FollowRequestListResponse data) {
                        List<FollowRequestInfo> requests = new ArrayList<>();
                        for(int i=0; i<data.getRequests().size(); i++) {
                            FollowRequestInfo followRequestInfo = data.getRequests().get(i);
                            requests.add(followRequestInfo);
                            // The lookup runs once per request in the page. The item is already in
                            // the list, so marking it here still shows up on the returned page.
                            if(blockedUsers.blockedUserDao().isBlocked(followRequestInfo.getRequesterUserId())){
                                followRequestInfo.setBlockStatus("Blocked");
                            }
                        }

                        // The previous key is always null, so this source never loads backward. An
                        // empty page leaves the next key null, which ends paging. Example: key 2
                        // with results gives next key 3.
                        return new x0.b_2.b_3<>(
                                requests,
                                null,
                                requests.isEmpty() ? null : (offset + 1)
                        );
                    }
                })
                .h(x0.b_2.a::new);

    }

    // Key to reload from, taken from the page nearest the anchor position.
    @Override
    public Long d(z0<Long, FollowRequestInfo> state) {
        Integer anchorPosition = state.c();
        // Returning null here makes the next load fall back to offset 0.
        if (anchorPosition == null) {
            return null;
        }
        x0.b_2.b_3<Long, FollowRequestInfo> anchorPage = state.b(anchorPosition);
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
