/*
 * Implements BlockerDao against the `blockers` table of the given RoomDatabase. The constructor
 * prepares reusable statements. insert and clearAll each run in a begin, set-successful, end
 * transaction, then hand back what they used in finally. existsByUserId runs a pooled EXISTS query
 * and closes its cursor in finally. Every DAO method first asserts that no suspending transaction
 * is active.
 */
package com.mivilix.rooms.blockers;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlockerDao_Impl implements BlockerDao {
  // The database that the adapters, shared statements and every transaction here are bound to.
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Blocker> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Blocker> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Blocker> updateAdapter;

  private final SharedSQLiteStatement deleteByUserIdQuery;

  private final SharedSQLiteStatement clearAllQuery;

  public BlockerDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Blocker>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the uid when the entity's uid is still 0, the default
        // for a Blocker whose uid was never set. OR IGNORE skips a row whose user_id already
        // exists under the unique index, instead of throwing.
        return "INSERT OR IGNORE INTO `blockers` (`uid`,`user_id`,`last_status`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Blocker entity) {
        stmt.bindLong(1, entity.uid);
        // A null user_id or last_status is bound as SQL NULL; the unique index still admits
        // several NULL user_ids.
        if (entity.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.userId);
        }
        if (entity.lastStatus == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.lastStatus);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Blocker>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `blockers` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Blocker entity) {
        stmt.bindLong(1, entity.uid);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Blocker>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `blockers` SET `uid` = ?,`user_id` = ?,`last_status` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Blocker entity) {
        stmt.bindLong(1, entity.uid);
        if (entity.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.userId);
        }
        if (entity.lastStatus == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.lastStatus);
        }
        stmt.bindLong(4, entity.uid);
      }
    };
    this.deleteByUserIdQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM blockers WHERE user_id =?";
        return _query;
      }
    };
    this.clearAllQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every row but leaves the table, its index and the AUTOINCREMENT counter.
        final String _query = "DELETE FROM blockers";
        return _query;
      }
    };
  }

  @Override
  public void insert(Blocker blockers) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful() is skipped and endTransaction() in finally still runs.
      this.insertionAdapter.insert(blockers);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public boolean existsByUserId(String userId) {
    // EXISTS always yields one row holding 1 or 0, so a stored "u1" makes the result true and an
    // unknown id makes it false.
    final String _sql = "SELECT EXISTS (SELECT 1 FROM blockers WHERE user_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and `user_id = NULL` never matches in SQL, so the result is false
    // even when rows with a NULL user_id exist.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
      // Guards against an empty cursor by falling back to false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearAll() {
    this.database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins.
    final SupportSQLiteStatement _stmt = this.clearAllQuery.acquire();
    this.database.beginTransaction();
    try {
      // The number of deleted rows is discarded; an already empty table is a no-op.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Returned after endTransaction() so the shared statement can be reused.
      this.clearAllQuery.release(_stmt);
    }
  }

  // This DAO needs no type converters; BlockersDatabase_Impl lists this empty list under
  // BlockerDao.class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
