/*
 * Concrete Room database holding the single `history` table. createOpenHelper hands SQLite a
 * RoomOpenHelper whose delegate creates the table and its unique index on first use. The delegate
 * checks the live schema against the expected three columns and index, and forwards create, open
 * and destructive-migration events to the registered callbacks. The DAO is built lazily, once per
 * instance, and uses this instance's transactions. createInvalidationTracker makes `history` the
 * only observed table.
 */
package com.mivilix.rooms.history;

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
public final class HistoryDataBase_Impl extends HistoryDataBase {
  /**
   * volatile, so a DAO published inside the lock is seen fully built by threads that read it
   * without locking.
   */
  private volatile HistoryDao _historyDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // AUTOINCREMENT stops keys from being reused after deletions; history_item and user_id are
        // both nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`hId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `history_item` TEXT, `user_id` TEXT)");
        // The unique index covers history_item only, which is why the DAO's INSERT OR IGNORE drops
        // a repeated item even when it comes from a different user.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_history_history_item` ON `history` (`history_item`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash that is passed to RoomOpenHelper below, so Room can
        // compare it on open to detect a changed schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e4e40caa0dc7e66a7124ba78a00761ab')");
      }

      @Override
      public void dropAllTables(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Dropping the table loses every user's history, and each registered callback is then told
        // through onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `history`");
        if (HistoryDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HistoryDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HistoryDataBase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        if (HistoryDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HistoryDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HistoryDataBase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The opened database is recorded and the invalidation tracker initialized on it before
        // any callback's onOpen runs.
        HistoryDataBase_Impl.this.mDatabase = db;
        HistoryDataBase_Impl.this.internalInitInvalidationTracker(db);
        if (HistoryDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HistoryDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) HistoryDataBase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(final androidx.sqlite.db.SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Runs before any migration step.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Expected schema: hId is a non-null INTEGER at primary-key position 1, history_item and
        // user_id are nullable TEXT outside the key, and there are no foreign keys and one unique
        // index.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsHistory.put("hId", new TableInfo.Column("hId", "INTEGER", true, 1, null, 1));
        _columnsHistory.put("history_item", new TableInfo.Column("history_item", "TEXT", false, 0, null, 1));
        _columnsHistory.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(1);
        _indicesHistory.add(new TableInfo.Index("index_history_history_item", true, Arrays.asList("history_item")));
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(db, "history");
        // On any difference the result is invalid and carries both the expected and the found
        // descriptions; a match returns valid with no message.
        if (! _infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "history(com.mivilix.rooms.history.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e4e40caa0dc7e66a7124ba78a00761ab", "09b2d8ac5a412ed5dd54ff425ca847fa");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from the configuration's open-helper factory, with RoomOpenHelper as its
    // callback so lifecycle events reach the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Empties the table for all users but keeps it and its index; if setTransactionSuccessful is
      // not reached, endTransaction rolls the delete back.
      _db.execSQL("DELETE FROM `history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With empty shadow-table and view maps, "history" is the only table watched.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by HistoryDao with its empty converter list.
    _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public HistoryDao getHistoryDao() {
    // The fast path reads the volatile field without locking; the check inside the lock stops
    // racing first callers from building a second HistoryDaoImpl.
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDaoImpl(this);
        }
        return _historyDao;
      }
    }
  }
}
