package com.mivilix.rooms.followers;

/**
 * Data access for the local followers table. The users I asked to follow and who have not answered yet (shown as "requested").
 */
public interface FollowersDao {

    /**
     * A key that is already stored is ignored.
     */
    void insert(Follower follower);

    boolean exists(String userId);

    /**
     * Deleting a key that is not stored removes nothing and is no error.
     */
    void delete(String userId);
}
