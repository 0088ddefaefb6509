package com.mivilix.rooms.blockedusers;

import java.util.List;

/**
 * The interface BlockedUserDao is a Room Database Data Access Object to access the blockedusers table on local cache.
 */
public interface BlockedUserDao {

    /**
     * A row whose blocked_id already exists is silently ignored, not replaced.
     */
    void insert(BlockedUser blockedUser);

    List<BlockedUser> getAll();

    void clearAll();

    /**
     * Passing null always gives false, because "= NULL" never matches in SQL.
     */
    public boolean existsByBlockedId(String blockedId);

    void deleteByBlockedId(String blockedId);
}
