package com.mivilix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivilix.MyApplication;
import com.mivilix.retrofit.APIInterface;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.followings.Following;
import com.mivilix.server.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The follow, unfollow and unblock calls that the screens send, through ApiClient to the backend
 * stand-in, checked by reading the server's lists back as the sign-in sync does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserRelationActionsTest {

    private static final String OFFICIAL = "ID1234567890";

    private StandInServer server;
    private APIInterface api;

    @Before
    public void startServer() throws Exception {
        System.loadLibrary("native-lib");
        server = StandInServer.start(0);
        System.setProperty("mivilix.server", server.baseUrl());
        // ApiClient keeps the first one it builds; this test's server has a new address.
        Field cached = ApiClient.class.getDeclaredField("apiService");
        cached.setAccessible(true);
        cached.set(null, null);
        api = ApiClient.getApiService();
    }

    @After
    public void stopServer() {
        System.clearProperty("mivilix.server");
        server.stop();
    }

    @Test
    public void followUnfollowAndUnblockReachTheServer() throws Exception {
        String ann = api.insertLoginCredential(MyApplication.getData(0), "ann", "ann@example.org", "", "").blockingGet();
        String bob = api.insertLoginCredential(MyApplication.getData(0), "bob", "bob@example.org", "", "").blockingGet();

        UserRelationActions.followOfficialApp2(OFFICIAL, ann);
        waitFor(() -> followings(ann).contains(OFFICIAL));

        UserRelationActions.followUser(bob, ann);
        waitFor(() -> followings(ann).contains(bob));

        UserRelationActions.unfollowUser(ann, bob);
        waitFor(() -> !followings(ann).contains(bob));
        assertTrue(followings(ann).contains(OFFICIAL));

        api.blockUser(MyApplication.getData(36), ann, bob, "unfollowed").blockingGet();
        assertEquals(1, blocked(ann).size());
        UserRelationActions.unblockUser(ann, bob);
        waitFor(() -> blocked(ann).isEmpty());
    }

    private List<String> followings(String userId) {
        List<String> ids = new ArrayList<>();
        for (Following following : api.getFollowingsForRoom(MyApplication.getData(52), userId).blockingGet().getProducts()) {
            ids.add(following.userId);
        }
        return ids;
    }

    private List<String> blocked(String userId) {
        List<String> ids = new ArrayList<>();
        for (BlockedUser user : api.getBlockedUserForRoom(MyApplication.getData(51), userId).blockingGet().getProducts()) {
            ids.add(user.getBlockedId());
        }
        return ids;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
