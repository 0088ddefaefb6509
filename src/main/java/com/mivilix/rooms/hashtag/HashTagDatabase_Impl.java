/*
 * Concrete Room database holding the single `hashtag` table. createOpenHelper gives SQLite a
 * RoomOpenHelper whose delegate creates the table and its unique index on first use. The delegate
 * also checks the live schema against the expected columns and index, and forwards create, open
 * and destructive-migration events to the registered callbacks. The DAO is built lazily, once per
 * database instance, and works through this instance's transactions. createInvalidationTracker
 * makes `hashtag` the only observed table.
 */
package com.mivilix.rooms.hashtag;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class HashTagDatabase_Impl extends HashTagDatabase {
  /**
   * volatile, so a DAO published by one thread inside the lock is seen fully built by threads that
   * read it without locking.
   */
  private volatile HashTagDao _hashTagDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // AUTOINCREMENT on the INTEGER PRIMARY KEY stops keys from being reused after deletions;
        // hashtag_item is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hashtag` (`hId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hashtag_item` TEXT)");
        // This unique index is what makes the DAO's INSERT OR IGNORE skip duplicate texts.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_hashtag_hashtag_item` ON `hashtag` (`hashtag_item`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash that is passed to RoomOpenHelper below, so Room can
        // compare the stored value on open to detect a schema that no longer matches.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eaabbbbf7bc8d4a516fa73a58ad5ccff')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Dropping the table loses all rows, and each registered callback is then told through
        // onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `hashtag`");
        if (HashTagDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HashTagDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HashTagDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (HashTagDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HashTagDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HashTagDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The opened database is recorded and the invalidation tracker initialized on it before
        // any callback's onOpen runs, so callbacks see a ready instance.
        HashTagDatabase_Impl.this.mDatabase = _db;
        HashTagDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (HashTagDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HashTagDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HashTagDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs before any migration step.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Expected schema: hId is a non-null INTEGER at primary-key position 1, and hashtag_item
        // is nullable TEXT outside the key, with no foreign keys and one unique index.
        final HashMap<String, TableInfo.Column> _columnsHashTag = new HashMap<String, TableInfo.Column>(2);
        _columnsHashTag.put("hId", new TableInfo.Column("hId", "INTEGER", true, 1, null, 1));
        _columnsHashTag.put("hashtag_item", new TableInfo.Column("hashtag_item", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHashTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHashTag = new HashSet<TableInfo.Index>(1);
        _indicesHashTag.add(new TableInfo.Index("index_hashtag_hashtag_item", true, Arrays.asList("hashtag_item")));
        final TableInfo _infoHashTag = new TableInfo("hashtag", _columnsHashTag, _foreignKeysHashTag, _indicesHashTag);
        final TableInfo _existingHashTag = TableInfo.read(_db, "hashtag");
        // On any difference the result is marked invalid and carries both descriptions so Room can
        // report the mismatch; a match returns valid with no message.
        if (! _infoHashTag.equals(_existingHashTag)) {
          return new RoomOpenHelper.ValidationResult(false, "hashtag(com.mivilix.rooms.hashtag.HashTag).\n"
                  + " Expected:\n" + _infoHashTag + "\n"
                  + " Found:\n" + _existingHashTag);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "eaabbbbf7bc8d4a516fa73a58ad5ccff", "b09b153b78ba71011bb2662e3d487cd1");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from the configuration's SQLite open-helper factory, with RoomOpenHelper as
    // its callback, so creation, migration and open events reach the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Empties the table but keeps it and its index; if setTransactionSuccessful is not reached,
      // endTransaction rolls the delete back.
      _db.execSQL("DELETE FROM `hashtag`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The empty shadow-table and view maps mean no FTS or view dependencies; "hashtag" is the only
    // table watched.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "hashtag");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by HashTagDao with its empty converter list.
    _typeConvertersMap.put(HashTagDao.class, HashTagDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public HashTagDao getHashTagDao() {
    // The fast path reads the volatile field without locking; the check inside the lock stops
    // racing first callers from building a second HashTagDaoImpl.
    if (_hashTagDao != null) {
      return _hashTagDao;
    } else {
      synchronized(this) {
        if(_hashTagDao == null) {
          _hashTagDao = new HashTagDaoImpl(this);
        }
        return _hashTagDao;
      }
    }
  }
}
