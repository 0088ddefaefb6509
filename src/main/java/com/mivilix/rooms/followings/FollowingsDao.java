package com.mivilix.rooms.followings;

import java.util.List;

/**
 * Data access for the local followings table. The users I follow.
 */
public interface FollowingsDao {

    /**
     * A key that is already stored is ignored.
     */
    void insert(Following following);

    boolean exists(String userId);

    /**
     * Deleting a key that is not stored removes nothing and is no error.
     */
    void delete(String userId);

    List<Following> getAllFollowings();
}
