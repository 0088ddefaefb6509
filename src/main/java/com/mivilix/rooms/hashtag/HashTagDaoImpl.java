/*
 * Implements HashTagDao against the `hashtag` table of a RoomDatabase. The constructor builds
 * reusable statement wrappers once, all bound to the shared __db. insert and deleteAll wrap their
 * write in a transaction that commits only if setTransactionSuccessful is reached. getAll walks a
 * cursor over every row and builds a new HashTag for each. Statements and cursors acquired here
 * are handed back in finally blocks, so they return to their pools even when the SQL throws.
 */
package com.mivilix.rooms.hashtag;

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
public final class HashTagDaoImpl implements HashTagDao {
  /**
   * Database that every adapter and statement is tied to; it supplies the transactions and the
   * query path used by getAll.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HashTag> __insertionAdapterOfHashTag;

  private final EntityDeletionOrUpdateAdapter<HashTag> __deletionAdapterOfHashTag;

  private final EntityDeletionOrUpdateAdapter<HashTag> __updateAdapterOfHashTag;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByParam;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HashTagDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHashTag = new EntityInsertionAdapter<HashTag>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a HashTag built without an id gets the next
        // AUTOINCREMENT key, while a nonzero id is stored as given. OR IGNORE together with the
        // unique index on hashtag_item means inserting "#sun" twice leaves one row and raises no
        // error.
        return "INSERT OR IGNORE INTO `hashtag` (`hId`,`hashtag_item`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HashTag value) {
        statement.bindLong(1, value.id);
        // A null text is bound as SQL NULL, and SQLite's unique index does not treat NULLs as
        // equal, so several rows with null text can coexist.
        if (value.getHashtag() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getHashtag());
        }
      }
    };
    this.__deletionAdapterOfHashTag = new EntityDeletionOrUpdateAdapter<HashTag>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key alone, so at most one row goes and the text is not consulted.
        return "DELETE FROM `hashtag` WHERE `hId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HashTag entity) {
        stmt.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfHashTag = new EntityDeletionOrUpdateAdapter<HashTag>(__db) {
      @Override
      public String createQuery() {
        // entity.id is bound both as the new hId and in the WHERE clause, so the key stays
        // unchanged; OR ABORT fails the statement if the new text clashes with another row's
        // unique hashtag_item.
        return "UPDATE OR ABORT `hashtag` SET `hId` = ?,`hashtag_item` = ? WHERE `hId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HashTag entity) {
        stmt.bindLong(1, entity.id);
        if (entity.getHashtag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getHashtag());
        }
        stmt.bindLong(3, entity.id);
      }
    };
    this.__preparedStmtOfDeleteByParam = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Compares text for equality; because of the unique index at most one non-null row can
        // match, and binding NULL matches nothing.
        final String _query = "DELETE FROM hashtag WHERE hashtag_item =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM hashtag";
        return _query;
      }
    };
  }

  @Override
  public void insert(HashTag hashTag) {
    // assertNotSuspendingTransaction() runs before the transaction starts, so a call on a disallowed thread fails first.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHashTag.insert(hashTag);
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction; if setTransactionSuccessful() was not reached because of an exception, the insert is rolled
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from its shared pool before the transaction starts and returned in
    // finally after endTransaction, so a failing delete still gives it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; AUTOINCREMENT keeps its counter, so later inserts continue after the
      // highest key used before.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<HashTag> getAll() {
    final String _sql = "SELECT * FROM hashtag";
    // The query has no placeholders, so zero arguments are bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Both column indices are looked up by name once, before the loop, and throw if a column is
      // missing, so a schema mismatch fails at once instead of yielding default values.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hId");
      final int _cursorIndexOfHashtag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hashtag_item");
      // Sized to the row count up front; an empty table yields an empty list, never null.
      final List<HashTag> _result = new ArrayList<HashTag>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HashTag _item;
        final int _tmpId;
        // hId is read as an int to match the HashTag.id field.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpHashtag;
        // An SQL NULL text becomes a null hashtag rather than any placeholder string.
        if (_cursor.isNull(_cursorIndexOfHashtag)) {
          _tmpHashtag = null;
        } else {
          _tmpHashtag = _cursor.getString(_cursorIndexOfHashtag);
        }
        _item = new HashTag(_tmpId,_tmpHashtag);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to RoomSQLiteQuery's pool even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because both columns map directly to int and String;
   * HashTagDatabase_Impl registers this empty list for HashTagDao.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
