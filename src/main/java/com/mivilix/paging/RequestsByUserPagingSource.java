/*
 * Pages through the follow requests tied to one user id on a given server and flags each request
 * whose requester appears in the local blocked-users database. loadSingle subscribes to the API
 * call on the io scheduler, switches to the main thread, maps the response into one page, and
 * turns any error from the call or the mapping into LoadResult.Error rather than a failed Single.
 * Keys are page counters: the first load uses 0, and each non-empty page points to the next
 * counter. getRefreshKey turns the page nearest the user's scroll position back into the counter
 * that loaded it.
 */
package com.mivilix.paging;

import androidx.paging.PagingSource;
import androidx.paging.PagingState;

import com.mivilix.followrequest.FollowRequestInfo;
import com.mivilix.followrequest.FollowRequestListResponse;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.retrofit.ApiClient;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RequestsByUserPagingSource extends androidx.paging.rxjava3.RxPagingSource<Long, FollowRequestInfo> {
    String servername;
    String userId;
    private final BlockedUsersDatabase blockedUsers;

    public RequestsByUserPagingSource(String servername, String userId) {
        this.servername = servername;
        this.userId = userId;
        blockedUsers = BlockedUsersDatabase.getInstance();
    }

    // Loads one page; entries whose user is in the local block list are marked as blocked.
    @Override
    public Single<PagingSource.LoadResult<Long, FollowRequestInfo>> loadSingle(PagingSource.LoadParams<Long> loadParams) {
        // The Paging library passes a null key on the first load, so paging starts at 0.
        long offset = (loadParams.getKey() != null) ? loadParams.getKey() : 0;

        // The key goes to the API as offset and grows by one per page, not by the number of items
        // received.
        return ApiClient.getApiService().getRequestByUserId(servername, userId, offset)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<FollowRequestListResponse, PagingSource.LoadResult<Long, FollowRequestInfo>>() {
                    @Override
                    public PagingSource.LoadResult<Long, FollowRequestInfo> apply(FollowRequestListResponse data) {
                        List<FollowRequestInfo> requests = new ArrayList<>();
                        for(int i=0; i<data.getProductList().size(); i++) {
                            FollowRequestInfo followRequestInfo = data.getProductList().get(i);
                            requests.add(followRequestInfo);
                            // The flag is set on the same object already added to the list, so the
                            // returned page carries it. Unmatched entries keep whatever block
                            // status the response gave them.
                            if(blockedUsers.blockedUserDao().existsByBlockedId(followRequestInfo.getRequesterUserId())){
                                followRequestInfo.setBlockStatus("Blocked");
                            }
                        }

                        // prevKey is always null here, so loading only moves forward. An empty
                        // page ends paging; otherwise, for example, key 2 with ten results gives
                        // next key 3.
                        return new PagingSource.LoadResult.Page<>(
                                requests,
                                null,
                                requests.isEmpty() ? null : (offset + 1)
                        );
                    }
                })
                .onErrorReturn(PagingSource.LoadResult.Error::new);

    }

    // Key to reload from, taken from the page nearest the anchor position.
    @Override
    public Long getRefreshKey(PagingState<Long, FollowRequestInfo> state) {
        Integer anchorPosition = state.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }
        PagingSource.LoadResult.Page<Long, FollowRequestInfo> anchorPage = state.closestPageToPosition(anchorPosition);
        if (anchorPage == null) {
            return null;
        }
        // Every page built by loadSingle has a null prevKey, so this branch is not reached for
        // those pages.
        Long prevKey = anchorPage.getPrevKey();
        if (prevKey != null) {
            return prevKey + 1;
        }
        // Subtracting one recovers the anchor page's own key, for example nextKey 3 gives 2. An
        // empty page has nextKey null, so null is returned and the reload starts again at 0.
        Long nextKey = anchorPage.getNextKey();
        if (nextKey != null) {
            return nextKey - 1;
        }
        return null;
    }
}
