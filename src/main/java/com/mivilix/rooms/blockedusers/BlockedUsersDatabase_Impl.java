/*
 * Concrete BlockedUsersDatabase. createOpenHelper wires a RoomOpenHelper delegate that creates,
 * drops, validates and opens schema version 1. On a fresh file it creates `blockedusers` with a
 * unique blocked_id index, plus room_master_table holding the identity hash. On later opens
 * onValidateSchema compares the live table with the expected columns and index. The remaining
 * overrides supply table clearing, change tracking, converter metadata and a lazily created DAO
 * shared by all callers.
 */
package com.mivilix.rooms.blockedusers;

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
public final class BlockedUsersDatabase_Impl extends BlockedUsersDatabase {
  // The DAO is cached for the life of this database. It is volatile so that the lock-free read in
  // blockedUserDao() sees a fully constructed object.
  private volatile BlockedUserDao userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The version passed here is the one this delegate creates and validates. A migration path is
    // needed when it changes.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // `uid` as AUTOINCREMENT NOT NULL pairs with the DAO's nullif(?, 0) insert; both text
        // columns accept NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `blockedusers` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blocked_id` TEXT, `last_status` TEXT)");
        // This unique index is what makes the DAO's INSERT OR IGNORE skip duplicates; inserting
        // blocked id "abc" twice leaves one row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_blockedusers_blocked_id` ON `blockedusers` (`blocked_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash is the same string passed to RoomOpenHelper below as the identity hash.
        // OR REPLACE keeps exactly one row under the fixed id.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '822f85dc1f31a0fbfcb24e57ade6b7fa')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the blockedusers table is dropped here; the listeners in mCallbacks run after it, on the
        // same db.
        db.execSQL("DROP TABLE IF EXISTS `blockedusers`");
        // mCallbacks may be null when no listeners were registered, so every loop over it is guarded.
        if (BlockedUsersDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BlockedUsersDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BlockedUsersDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Forwards the first creation of the file to each registered listener.
      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (BlockedUsersDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BlockedUsersDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BlockedUsersDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The db is stored before internalInitInvalidationTracker(db) and before the listeners run, so they see an open
        // database.
        BlockedUsersDatabase_Impl.this.mDatabase = db;
        BlockedUsersDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (BlockedUsersDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BlockedUsersDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            BlockedUsersDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers before a migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The expected schema must match the CREATE statements in createAllTables() column for column, including
        // nullability and primary key position.
        final HashMap<String, TableInfo.Column> _columnsBlockedusers = new HashMap<String, TableInfo.Column>(3);
        // The arguments are name, SQL type, not-null flag and primary-key position: uid is key
        // column 1, while 0 marks the other columns as outside the key.
        _columnsBlockedusers.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsBlockedusers.put("blocked_id", new TableInfo.Column("blocked_id", "TEXT", false, 0, null, 1));
        _columnsBlockedusers.put("last_status", new TableInfo.Column("last_status", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedusers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedusers = new HashSet<TableInfo.Index>(1);
        _indicesBlockedusers.add(new TableInfo.Index("index_blockedusers_blocked_id", true, Arrays.asList("blocked_id")));
        final TableInfo _infoBlockedusers = new TableInfo("blockedusers", _columnsBlockedusers, _foreignKeysBlockedusers, _indicesBlockedusers);
        // Reads the actual table description from the open SQLite file.
        final TableInfo _existingBlockedusers = TableInfo.read(db, "blockedusers");
        // A mismatch is reported as a failed result with both descriptions, rather than thrown
        // here.
        if (!_infoBlockedusers.equals(_existingBlockedusers)) {
          return new RoomOpenHelper.ValidationResult(false, "blockedusers(com.mivilix.rooms.blockedusers.BlockedUsers).\n"
                  + " Expected:\n" + _infoBlockedusers + "\n"
                  + " Found:\n" + _existingBlockedusers);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "822f85dc1f31a0fbfcb24e57ade6b7fa", "dc106bd73eaf628cf0eb444c07b5923b");
    // The SQLite file name and helper factory both come from the DatabaseConfiguration; the name
    // is "blockedusers_db" as set in getInstance().
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Runs the base class's thread check before any delete.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes rows but keeps the table, its index and room_master_table.
      _db.execSQL("DELETE FROM `blockedusers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Change tracking covers only `blockedusers`; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "blockedusers");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by the DAO interface, with the empty list from BlockedUserDao_Impl.
    _typeConvertersMap.put(BlockedUserDao.class, BlockedUserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public BlockedUserDao blockedUserDao() {
    // Fast path without locking once the DAO exists; the synchronized block re-checks the field so
    // only one DAO is ever created.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new BlockedUserDao_Impl(this);
        }
        return userDao;
      }
    }
  }
}
