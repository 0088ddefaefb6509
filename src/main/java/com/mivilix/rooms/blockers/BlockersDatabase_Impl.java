/*
 * Concrete BlockersDatabase for the `blockers` table. createOpenHelper builds a RoomOpenHelper
 * delegate for schema version 1 that creates the table with a unique user_id index and records the
 * identity hash in room_master_table. On later opens it validates the live schema against the
 * expected one. On open, the delegate publishes the database to the base class, starts change
 * tracking and then notifies listeners. The other overrides clear rows, describe tracked tables
 * and converters, and lazily create one BlockerDao shared by all callers.
 */
package com.mivilix.rooms.blockers;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlockersDatabase_Impl extends BlockersDatabase {
  // The DAO is cached once per database. It is volatile so the unlocked check in blockerDao()
  // never sees a half-built object.
  private volatile BlockerDao userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The schema version this delegate creates and validates.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // AUTOINCREMENT on uid pairs with the DAO's nullif(?, 0) insert; user_id and last_status
        // may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `blockers` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `last_status` TEXT)");
        // This unique index makes the DAO's INSERT OR IGNORE drop a second row with the same
        // user_id, so inserting "u1" twice keeps one row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_blockers_user_id` ON `blockers` (`user_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same string is passed to RoomOpenHelper below as the identity hash; OR REPLACE keeps
        // a single row under the fixed id.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '267bf982e598796232d3c01cc716e0b3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `blockers`");
        // mCallbacks may be null, so each loop over listeners is guarded.
        if (BlockersDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BlockersDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BlockersDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Notifies each registered listener when the file is first created.
        if (BlockersDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BlockersDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BlockersDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stored before internalInitInvalidationTracker(db) and the listeners, so they work on an open database.
        BlockersDatabase_Impl.this.mDatabase = db;
        BlockersDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (BlockersDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BlockersDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BlockersDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops any FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Must mirror the CREATE statements in createAllTables(), or opening fails validation.
        final HashMap<String, TableInfo.Column> _columnsBlockers = new HashMap<String, TableInfo.Column>(3);
        // The arguments are name, SQL type, not-null flag and primary-key position; only uid is in
        // the key, at position 1.
        _columnsBlockers.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsBlockers.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        _columnsBlockers.put("last_status", new TableInfo.Column("last_status", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockers = new HashSet<TableInfo.Index>(1);
        _indicesBlockers.add(new TableInfo.Index("index_blockers_user_id", true, Arrays.asList("user_id")));
        final TableInfo _infoBlockers = new TableInfo("blockers", _columnsBlockers, _foreignKeysBlockers, _indicesBlockers);
        // Reads the table as it actually exists in the opened file.
        final TableInfo _existingBlockers = TableInfo.read(db, "blockers");
        // On mismatch a failed result carries the expected and found descriptions, instead of
        // throwing here.
        if (!_infoBlockers.equals(_existingBlockers)) {
          return new RoomOpenHelper.ValidationResult(false, "blockers(com.mivilix.rooms.blockers.Blockers).\n"
                  + " Expected:\n" + _infoBlockers + "\n"
                  + " Found:\n" + _existingBlockers);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "267bf982e598796232d3c01cc716e0b3", "1e7cf86fc3e951df185483990203fb18");
    // File name and helper factory come from the configuration; the name is "blockers_db" as given
    // in getInstance().
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // The base class checks the calling thread before the delete runs.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes rows only; the table, its index and room_master_table remain.
      _db.execSQL("DELETE FROM `blockers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only `blockers` is tracked for changes, with no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "blockers");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the empty converter list from BlockerDao_Impl.
    _typeConvertersMap.put(BlockerDao.class, BlockerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public BlockerDao blockerDao() {
    // Lock-free fast path; the synchronized re-check ensures a single BlockerDao_Impl per
    // database.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new BlockerDao_Impl(this);
        }
        return userDao;
      }
    }
  }
}
