/*
 * Calls UserRelationActions' follow, unfollow and unblock helpers for two new users. It checks
 * each change by reading the server's followings and blocked lists back. It polls with waitFor
 * because the effect is checked on the server, not when the helper returns.
 */
package com.mivilix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.followings.Following;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The follow, unfollow and unblock calls that the screens send, through ApiClient to the backend
 * stand-in, checked by reading the server's lists back as the sign-in sync does.
 */
public class UserRelationActionsTest extends AppTestBase {

    /**
     * An account id that ann follows; it must still be followed after she unfollows bob.
     */
    private static final String OFFICIAL = "ID1234567890";

    @Test
    public void followUnfollowAndUnblockReachTheServer() throws Exception {
        String ann = newUser("ann");
        String bob = newUser("bob");

        // The followed id comes first and the follower second, so ann follows this account.
        UserRelationActions.followOfficialAccount(OFFICIAL, ann);
        waitFor(() -> followings(ann).contains(OFFICIAL));

        UserRelationActions.followUser(bob, ann);
        waitFor(() -> followings(ann).contains(bob));

        // unfollowUser takes the follower first, the reverse of followUser's order above.
        UserRelationActions.unfollowUser(ann, bob);
        waitFor(() -> !followings(ann).contains(bob));
        // Unfollowing bob leaves ann's other following in place.
        assertTrue(followings(ann).contains(OFFICIAL));

        // The block is set up straight through the API so only unblockUser is under test; exactly
        // one blocked entry is expected before it.
        api().blockUser(MyApplication.getData(36), ann, bob, "unfollowed").blockingGet();
        assertEquals(1, blocked(ann).size());
        UserRelationActions.unblockUser(ann, bob);
        waitFor(() -> blocked(ann).isEmpty());
    }

    private List<String> followings(String userId) {
        List<String> ids = new ArrayList<>();
        for (Following following : api().getFollowingsForRoom(MyApplication.getData(52), userId).blockingGet().getProducts()) {
            ids.add(following.userId);
        }
        return ids;
    }

    private List<String> blocked(String userId) {
        List<String> ids = new ArrayList<>();
        for (BlockedUser user : api().getBlockedUserForRoom(MyApplication.getData(51), userId).blockingGet().getProducts()) {
            ids.add(user.getBlockedId());
        }
        return ids;
    }
}
