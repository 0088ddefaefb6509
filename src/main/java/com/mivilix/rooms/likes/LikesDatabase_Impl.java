/*
 * Serves the likes database by handing the schema, the opening and every query to one KeyTable for
 * table likes, column video_url. Room calls createOpenHelper and createInvalidationTracker while
 * it builds the database; the DAO is created once and turns each call into a KeyTable call on this
 * database.
 */
package com.mivilix.rooms.likes;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mivilix.rooms.KeyTable;
import java.util.HashMap;

/**
 * The implementation that Room.databaseBuilder finds by name: the likes table through KeyTable.
 */
public final class LikesDatabase_Impl extends LikesDatabase {
  /**
   * The identity hash is stored when the tables are created and compared on every open.
   */
  private final KeyTable table = new KeyTable("likes", "video_url", "cc71d8f3dc8842c0f4f55e3f5b388ec6");

  private volatile LikesDao _dao;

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
    // Tracks only the likes table, with no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "likes");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread even though the database allows main-thread queries.
    assertNotMainThread();
    table.clear(this);
  }

  @Override
  public LikesDao likesDao() {
    // Double-checked on the volatile field, so only one DAO is ever made.
    if (_dao == null) {
      synchronized (this) {
        if (_dao == null) {
          _dao = new LikesDao() {
            @Override
            public void insert(Likes likes) {
              table.insert(LikesDatabase_Impl.this, likes.videoUrl);
            }

            @Override
            public boolean exists(String videoUrl) {
              return table.exists(LikesDatabase_Impl.this, videoUrl);
            }

            @Override
            public void delete(String videoUrl) {
              table.delete(LikesDatabase_Impl.this, videoUrl);
            }
          };
        }
      }
    }
    return _dao;
  }
}
