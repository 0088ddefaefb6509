package com.mivilix.rooms.blockers;

/**
 * The interface BlockerDao is a Room Database Data Access Object to access the blockers table on local cache.
 */
public interface BlockerDao {

    /**
     * A duplicate user_id is silently ignored.
     */
    void insert(Blocker blockers);

    void clearAll();

    /**
     * Returns false for a null id.
     */
    public boolean existsByUserId(String userId);
}
