/*
 * Opens each local Room database through its getInstance singleton and works its DAO as the
 * screens do. Each test inserts rows and checks what reads return. Several tests then insert a key
 * a second time and check that the first row is kept, not replaced. The tests also clear or delete
 * rows and check that the lookups answer false afterwards. The databases are singletons, so a row
 * that a test leaves behind stays visible to later readers of the same instance. The followings
 * test, for one, leaves "u2" stored.
 */
package com.mivilix.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivilix.AppTestBase;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.blockedusers.BlockedUserDao;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.Blocker;
import com.mivilix.rooms.blockers.BlockerDao;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.followings.Following;
import com.mivilix.rooms.followings.FollowingsDao;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.rooms.hashtag.HashTag;
import com.mivilix.rooms.hashtag.HashTagDao;
import com.mivilix.rooms.hashtag.HashTagDatabase;
import com.mivilix.rooms.history.History;
import com.mivilix.rooms.history.HistoryDao;
import com.mivilix.rooms.history.HistoryDataBase;
import com.mivilix.rooms.likes.Likes;
import com.mivilix.rooms.likes.LikesDatabase;

import org.junit.Test;

/**
 * The local tables through the app's real Room databases, as the screens use them.
 */
public class LocalTablesTest extends AppTestBase {

    @Test
    public void searchHistoryKeepsAnItemOnceAndClears() {
        HistoryDao dao = HistoryDataBase.getInstance().getHistoryDao();
        // Two rows share the name "anna" and differ only in user id.
        dao.insert(new History("u1", "anna"));
        dao.insert(new History("u2", "anna"));
        dao.insert(new History("u3", "bob"));
        // The second "anna" row is dropped: two rows remain.
        assertEquals(2, dao.getAll().size());
        // The row that stays is the first one inserted ("u1"), so a duplicate does not replace the
        // row already stored.
        assertEquals("u1", dao.getAll().get(0).getUserId());
        dao.deleteAll();
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void hashtagHistoryKeepsATagOnceAndClears() {
        HashTagDao dao = HashTagDatabase.getInstance().getHashTagDao();
        dao.insert(new HashTag("#dance"));
        // The same tag inserted twice is stored once.
        dao.insert(new HashTag("#dance"));
        assertEquals(1, dao.getAll().size());
        assertEquals("#dance", dao.getAll().get(0).getHashtag());
        dao.deleteAll();
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void blockedUsersAreFoundByIdAndRemovedOnUnblock() {
        BlockedUserDao dao = BlockedUsersDatabase.getInstance().blockedUserDao();
        dao.insert(new BlockedUser("u7", "follow"));
        // The second insert for "u7" carries a different status and must not overwrite the first.
        dao.insert(new BlockedUser("u7", "unfollow"));
        assertTrue(dao.existsByBlockedId("u7"));
        assertFalse(dao.existsByBlockedId("u8"));
        assertEquals(1, dao.getAll().size());
        // The first status, "follow", is the one kept.
        assertEquals("follow", dao.getAll().get(0).getLastStatus());
        // Unblocking removes the row by its blocked id.
        dao.deleteByBlockedId("u7");
        assertFalse(dao.existsByBlockedId("u7"));
    }

    @Test
    public void blockersAreFoundByIdAndCleared() {
        BlockerDao dao = BlockersDatabase.getInstance().blockerDao();
        Blocker blocker = new Blocker();
        // Blocker is filled through its public userId field, not a constructor.
        blocker.userId = "u9";
        dao.insert(blocker);
        assertTrue(dao.existsByUserId("u9"));
        // A null id matches no row.
        assertFalse(dao.existsByUserId(null));
        // clearAll empties the table, so the id inserted above is gone.
        dao.clearAll();
        assertFalse(dao.existsByUserId("u9"));
    }

    @Test
    public void followingsAndLikesKeepEachKeyOnce() {
        FollowingsDao followings = FollowingsDatabase.getInstance().followingsDao();
        followings.insert(new Following("u1"));
        // A repeated followed id adds no second row, so the count below is 2, not 3.
        followings.insert(new Following("u1"));
        followings.insert(new Following("u2"));
        assertEquals(2, followings.getAllFollowings().size());
        followings.delete("u1");
        assertFalse(followings.exists("u1"));
        assertTrue(followings.exists("u2"));

        // Likes are keyed by the full media URL string.
        LikesDatabase.getInstance().likesDao().insert(new Likes("http://127.0.0.1/media/56/a.mp4"));
        assertTrue(LikesDatabase.getInstance().likesDao().exists("http://127.0.0.1/media/56/a.mp4"));
        LikesDatabase.getInstance().likesDao().delete("http://127.0.0.1/media/56/a.mp4");
        assertFalse(LikesDatabase.getInstance().likesDao().exists("http://127.0.0.1/media/56/a.mp4"));
    }
}
