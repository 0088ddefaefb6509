/*
 * Implements BlockedUserDao against the `blockedusers` table of the given RoomDatabase. The
 * constructor builds reusable statements once. Each write runs inside its own begin,
 * set-successful, end transaction. Each read runs a pooled query and maps the cursor rows back
 * into BlockedUser objects. Every DAO method first asserts that no suspending transaction is
 * active, and every method hands its statement or cursor back in a finally block, so a thrown
 * exception does not leak them.
 */
package com.mivilix.rooms.blockedusers;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlockedUserDao_Impl implements BlockedUserDao {
  // The database that all transactions, shared statements and queries in this class run against;
  // the adapters and shared statements are built on it too.
  private final RoomDatabase database;

  private final EntityInsertionAdapter<BlockedUser> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<BlockedUser> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<BlockedUser> updateAdapter;

  private final SharedSQLiteStatement deleteByBlockedIdQuery;

  private final SharedSQLiteStatement clearAllQuery;

  public BlockedUserDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<BlockedUser>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so SQLite assigns the next AUTOINCREMENT key.
        // An entity built with the two-argument constructor keeps uid 0 and gets a fresh key,
        // while uid 7 would be stored as 7. OR IGNORE makes a row whose blocked_id already exists
        // under the unique index be skipped silently instead of throwing.
        return "INSERT OR IGNORE INTO `blockedusers` (`uid`,`blocked_id`,`last_status`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUser entity) {
        // The uid is bound even when it is 0, because the SQL itself maps 0 to NULL.
        stmt.bindLong(1, entity.uid);
        // A null field is bound as SQL NULL. SQLite's unique index treats NULLs as distinct, so
        // several rows with a NULL blocked_id can coexist.
        if (entity.blockedId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.blockedId);
        }
        if (entity.lastStatus == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.lastStatus);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BlockedUser>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `blockedusers` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUser entity) {
        stmt.bindLong(1, entity.uid);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<BlockedUser>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `blockedusers` SET `uid` = ?,`blocked_id` = ?,`last_status` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUser entity) {
        stmt.bindLong(1, entity.uid);
        if (entity.blockedId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.blockedId);
        }
        if (entity.lastStatus == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.lastStatus);
        }
        stmt.bindLong(4, entity.uid);
      }
    };
    this.deleteByBlockedIdQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The single ? is bound on each call in deleteByBlockedId before the statement runs.
        final String _query = "DELETE FROM blockedusers WHERE blocked_id =?";
        return _query;
      }
    };
    this.clearAllQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // This removes rows only: the table, its index and the AUTOINCREMENT counter stay, so new
        // uids continue after the highest one used.
        final String _query = "DELETE FROM blockedusers";
        return _query;
      }
    };
  }

  @Override
  public void insert(BlockedUser blockedUser) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // A failure here skips setTransactionSuccessful(), and endTransaction() in finally still runs.
      this.insertionAdapter.insert(blockedUser);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<BlockedUser> getAll() {
    final String _sql = "SELECT * FROM blockedusers";
    // Pooled query with no arguments; it must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and the lookup throws if the
      // table lacks the column.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfBlockedId = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked_id");
      final int _cursorIndexOfLastStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "last_status");
      final List<BlockedUser> _result = new ArrayList<BlockedUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlockedUser _item;
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        final String _tmpBlockedId;
        // The explicit isNull checks keep a NULL TEXT column as a Java null.
        if (_cursor.isNull(_cursorIndexOfBlockedId)) {
          _tmpBlockedId = null;
        } else {
          _tmpBlockedId = _cursor.getString(_cursorIndexOfBlockedId);
        }
        final String _tmpLastStatus;
        if (_cursor.isNull(_cursorIndexOfLastStatus)) {
          _tmpLastStatus = null;
        } else {
          _tmpLastStatus = _cursor.getString(_cursorIndexOfLastStatus);
        }
        // The three-argument constructor carries the stored uid back with each row.
        _item = new BlockedUser(_tmpUid,_tmpBlockedId,_tmpLastStatus);
        _result.add(_item);
      }
      // An empty table yields an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean existsByBlockedId(String blockedId) {
    final String _sql = "SELECT EXISTS (SELECT 1 FROM blockedusers WHERE blocked_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and `blocked_id = NULL` is never true in SQL, so the result is
    // false even if rows with a NULL blocked_id exist.
    if (blockedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, blockedId);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // EXISTS yields one row holding 1 or 0, so 1 gives true and 0 gives false.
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
    // The shared statement is acquired before the transaction begins and released in the finally
    // block.
    final SupportSQLiteStatement _stmt = this.clearAllQuery.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // The shared statement is handed back after endTransaction(), so the next call can reuse it.
      this.clearAllQuery.release(_stmt);
    }
  }

  @Override
  public void deleteByBlockedId(String blockedId) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByBlockedIdQuery.acquire();
    int _argIndex = 1;
    // As in existsByBlockedId, binding NULL matches no row, so the delete removes nothing.
    if (blockedId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, blockedId);
    }
    this.database.beginTransaction();
    try {
      // The count of deleted rows is ignored, so deleting an id that is not stored is a silent
      // no-op.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByBlockedIdQuery.release(_stmt);
    }
  }

  // This DAO needs no type converters; BlockedUsersDatabase_Impl reports this empty list under
  // BlockedUserDao.class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
