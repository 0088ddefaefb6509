/*
 * Implements HistoryDao over the `history` table, whose rows carry an entry text and a user id.
 * The constructor prepares reusable statement wrappers tied to the shared __db. insert and
 * deleteAll run their write in a transaction that commits only if setTransactionSuccessful is
 * reached. getAll reads every row through a cursor into new History objects. Statements and
 * cursors acquired here are returned in finally blocks, even when the SQL fails.
 */
package com.mivilix.rooms.history;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class HistoryDaoImpl implements HistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<History> __insertionAdapterOfHistory;

  private final EntityDeletionOrUpdateAdapter<History> __deletionAdapterOfHistory;

  private final EntityDeletionOrUpdateAdapter<History> __updateAdapterOfHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByParam;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistory = new EntityInsertionAdapter<History>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) gives History objects built without an id an AUTOINCREMENT key. OR IGNORE
        // meets a unique index on history_item alone, so user_id plays no part in duplicates:
        // inserting ("u1", "shoes") and then ("u2", "shoes") keeps only the u1 row.
        return "INSERT OR IGNORE INTO `history` (`hId`,`history_item`,`user_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, History value) {
        statement.bindLong(1, value.id);
        // Each null string is bound as SQL NULL; parameters follow the column list, so the item is
        // 2 and the user id is 3, the reverse of the constructor's order.
        if (value.getHistoryItem() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getHistoryItem());
        }
        if (value.getUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getUserId());
        }
      }
    };
    this.__deletionAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key alone, so at most one row is removed.
        return "DELETE FROM `history` WHERE `hId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, History entity) {
        stmt.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
      @Override
      public String createQuery() {
        // entity.id is bound at positions 1 and 4, so the key stays unchanged; a text clash with
        // another row's unique history_item aborts the statement.
        return "UPDATE OR ABORT `history` SET `hId` = ?,`history_item` = ?,`user_id` = ? WHERE `hId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, History entity) {
        stmt.bindLong(1, entity.id);
        if (entity.getHistoryItem() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getHistoryItem());
        }
        if (entity.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getUserId());
        }
        stmt.bindLong(4, entity.id);
      }
    };
    this.__preparedStmtOfDeleteByParam = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the item text alone, across all users.
        final String _query = "DELETE FROM history WHERE history_item =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history";
        return _query;
      }
    };
  }

  @Override
  public void insert(History history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistory.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      // Without the success mark set by setTransactionSuccessful(), ending the transaction rolls the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public List<History> getAll() {
    final String _sql = "SELECT * FROM history";
    // The query has no placeholders, so zero arguments are bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // All three column indices are resolved by name before the loop and throw if a column is
      // missing.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hId");
      final int _cursorIndexOfHistoryItem = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "history_item");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<History> _result = new ArrayList<History>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final History _item;
        final int _tmpId;
        // hId is read as an int to match History.id.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpHistoryItem;
        if (_cursor.isNull(_cursorIndexOfHistoryItem)) {
          _tmpHistoryItem = null;
        } else {
          _tmpHistoryItem = _cursor.getString(_cursorIndexOfHistoryItem);
        }
        final String _tmpUserId;
        // A NULL user_id becomes null rather than any placeholder string.
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        // Arguments go in the order (id, userId, historyItem), matching the three-argument
        // constructor rather than the column order.
        _item = new History(_tmpId,_tmpUserId,_tmpHistoryItem);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction, so it is
    // returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Clears the entries of every user at once; AUTOINCREMENT keeps counting from the highest
      // key used earlier.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * No converters are needed because every column maps directly to int or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
