/*
 * Serves the followings database by handing the schema, the opening and every query to one
 * KeyTable for table followings, column user_id. Room calls createOpenHelper and
 * createInvalidationTracker while it builds the database; the DAO is created once and turns each
 * call into a KeyTable call on this database, wrapping stored keys back into Following rows.
 */
package com.mivilix.rooms.followings;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mivilix.rooms.KeyTable;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

/**
 * The implementation that Room.databaseBuilder finds by name: the followings table through KeyTable.
 */
public final class FollowingsDatabase_Impl extends FollowingsDatabase {
  /**
   * The identity hash is stored when the tables are created and compared on every open.
   */
  private final KeyTable table = new KeyTable("followings", "user_id", "bd0e5b68e9f5d65384ecd4d7f0cbe2b3");

  private volatile FollowingsDao _dao;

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
    // Tracks only the followings table, with no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "followings");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread even though the database allows main-thread queries.
    assertNotMainThread();
    table.clear(this);
  }

  @Override
  public FollowingsDao followingsDao() {
    // Double-checked on the volatile field, so only one DAO is ever made.
    if (_dao == null) {
      synchronized (this) {
        if (_dao == null) {
          _dao = new FollowingsDao() {
            @Override
            public void insert(Following following) {
              table.insert(FollowingsDatabase_Impl.this, following.userId);
            }

            @Override
            public boolean exists(String userId) {
              return table.exists(FollowingsDatabase_Impl.this, userId);
            }

            @Override
            public void delete(String userId) {
              table.delete(FollowingsDatabase_Impl.this, userId);
            }

          @Override
          public List<Following> getAllFollowings() {
            final List<Following> _result = new ArrayList<>();
            // Each stored key becomes a new Following with that user id, in the order getAll
            // returns; an empty table gives an empty list.
            for (String key : table.getAll(FollowingsDatabase_Impl.this)) {
              _result.add(new Following(key));
            }
            return _result;
          }
          };
        }
      }
    }
    return _dao;
  }
}
