package com.mivilix.rooms.hashtag;

import android.database.Cursor;

import androidx.room.c0;
import androidx.room.d0;
import androidx.room.p0;
import androidx.room.s0;
import androidx.room.v0;
import androidx.sqlite.db.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class HashTagDaoImpl implements HashTagDao {
  private final p0 __db;

  private final d0<HashTag> __insertionAdapterOfHashTag;

  private final c0<HashTag> __deletionAdapterOfHashTag;

  private final c0<HashTag> __updateAdapterOfHashTag;

  private final v0 __preparedStmtOfDeleteByParam;

  private final v0 __preparedStmtOfDeleteAll;

  public HashTagDaoImpl(p0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfHashTag = new d0<HashTag>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT assigns a key; OR IGNORE
        // silently skips duplicate tags.
        return "INSERT OR IGNORE INTO `hashtag` (`hId`,`hashtag_item`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void g(f_2 statement, HashTag value) {
        statement.h0(1, value.id);
        // A null tag is stored as SQL NULL; the unique index allows several NULL rows.
        if (value.getHashtag() == null) {
          statement.S0(2);
        } else {
          statement.B(2, value.getHashtag());
        }
      }
    };
    this.__deletionAdapterOfHashTag = new c0<HashTag>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `hashtag` WHERE `hId` = ?";
      }
    };
    this.__updateAdapterOfHashTag = new c0<HashTag>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `hashtag` SET `hId` = ?,`hashtag_item` = ? WHERE `hId` = ?";
      }
    };
    this.__preparedStmtOfDeleteByParam = new v0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM hashtag WHERE hashtag_item =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new v0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM hashtag";
        return _query;
      }
    };
  }

  @Override
  public void insert(HashTag hashTag) {
    // b() runs before the transaction starts, so a call on a disallowed thread fails first.
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfHashTag.h(hashTag);
      __db.y();
    } finally {
      // Ends the transaction; if y() was not reached because of an exception, the insert is rolled
      // back.
      __db.g();
    }
  }

  @Override
  public void deleteAll() {
    __db.b();
    // The prepared statement is acquired here and released in finally, so it can be reused on
    // later calls.
    final f_2 _stmt = __preparedStmtOfDeleteAll.a();
    __db.c();
    try {
      _stmt.J();
      __db.y();
    } finally {
      __db.g();
      __preparedStmtOfDeleteAll.f(_stmt);
    }
  }

  @Override
  public List<HashTag> getAll() {
    final String _sql = "SELECT * FROM hashtag";
    final s0 _statement = s0.f(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.y0.c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.y0.b_2.e(_cursor, "hId");
      final int _cursorIndexOfHashtag = androidx.room.y0.b_2.e(_cursor, "hashtag_item");
      // The count is used as the initial capacity, so an empty table gives an empty list, never
      // null.
      final List<HashTag> _result = new ArrayList<HashTag>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HashTag _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpHashtag;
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
      // Closes the cursor and releases the query on every path, including exceptions.
      _cursor.close();
      _statement.l();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
