/*
 * Serves the followers database by handing the schema, the opening and every query to one KeyTable
 * for table followers, column user_id. Room calls createOpenHelper and createInvalidationTracker
 * while it builds the database; the DAO is created once and turns each call into a KeyTable call
 * on this database.
 */
package com.mivilix.rooms.followers;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mivilix.rooms.KeyTable;
import java.util.HashMap;

/**
 * The implementation that Room.databaseBuilder finds by name: the followers table through KeyTable.
 */
public final class FollowersDatabase_Impl extends FollowersDatabase {
  /**
   * The identity hash is stored when the tables are created and compared on every open.
   */
  private final KeyTable table = new KeyTable("followers", "user_id", "5c342ee9ce1bf07932a1f66af2be7652");

  private volatile FollowersDao _dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    return table.openHelper(config, db -> {
      // mDatabase is set before the invalidation tracker starts on the same connection.
      mDatabase = db;
      internalInitInvalidationTracker(db);
    }, mCallbacks);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks only the followers table, with no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "followers");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread even though the database allows main-thread queries.
    assertNotMainThread();
    table.clear(this);
  }

  @Override
  public FollowersDao followersDao() {
    // Double-checked on the volatile field, so only one DAO is ever made.
    if (_dao == null) {
      synchronized (this) {
        if (_dao == null) {
          _dao = new FollowersDao() {
            @Override
            public void insert(Follower follower) {
              table.insert(FollowersDatabase_Impl.this, follower.userId);
            }

            @Override
            public boolean exists(String userId) {
              return table.exists(FollowersDatabase_Impl.this, userId);
            }

            @Override
            public void delete(String userId) {
              table.delete(FollowersDatabase_Impl.this, userId);
            }
          };
        }
      }
    }
    return _dao;
  }
}
