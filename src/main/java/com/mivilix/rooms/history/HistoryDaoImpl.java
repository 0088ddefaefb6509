package com.mivilix.rooms.history;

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
public final class HistoryDaoImpl implements HistoryDao {
  private final p0 __db;

  private final d0<History> __insertionAdapterOfHistory;

  private final c0<History> __deletionAdapterOfHistory;

  private final c0<History> __updateAdapterOfHistory;

  private final v0 __preparedStmtOfDeleteByParam;

  private final v0 __preparedStmtOfDeleteAll;

  public HistoryDaoImpl(p0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistory = new d0<History>(__db) {
      @Override
      public String d() {
        // An id of 0 becomes NULL so a new hId is assigned; rows whose history_item already exists
        // are skipped without an error.
        return "INSERT OR IGNORE INTO `history` (`hId`,`history_item`,`user_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void g(f_2 statement, History value) {
        // Bind positions follow the column list: 1 hId, 2 history_item, 3 user_id.
        statement.h0(1, value.id);
        if (value.getHistoryItem() == null) {
          statement.S0(2);
        } else {
          statement.B(2, value.getHistoryItem());
        }
        if (value.getUserId() == null) {
          statement.S0(3);
        } else {
          statement.B(3, value.getUserId());
        }
      }
    };
    this.__deletionAdapterOfHistory = new c0<History>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `history` WHERE `hId` = ?";
      }
    };
    this.__updateAdapterOfHistory = new c0<History>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `history` SET `hId` = ?,`history_item` = ?,`user_id` = ? WHERE `hId` = ?";
      }
    };
    this.__preparedStmtOfDeleteByParam = new v0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM history WHERE history_item =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new v0(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM history";
        return _query;
      }
    };
  }

  @Override
  public void insert(History history) {
    // Thread check first, then the write runs inside a transaction.
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfHistory.h(history);
      __db.y();
    } finally {
      // Without the success mark set by y(), ending the transaction rolls the insert back.
      __db.g();
    }
  }

  @Override
  public List<History> getAll() {
    final String _sql = "SELECT * FROM history";
    final s0 _statement = s0.f(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.y0.c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.y0.b_2.e(_cursor, "hId");
      final int _cursorIndexOfHistoryItem = androidx.room.y0.b_2.e(_cursor, "history_item");
      final int _cursorIndexOfUserId = androidx.room.y0.b_2.e(_cursor, "user_id");
      // Rows come back in no guaranteed order because the query has no ORDER BY; an empty table
      // gives an empty list.
      final List<History> _result = new ArrayList<History>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final History _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpHistoryItem;
        if (_cursor.isNull(_cursorIndexOfHistoryItem)) {
          _tmpHistoryItem = null;
        } else {
          _tmpHistoryItem = _cursor.getString(_cursorIndexOfHistoryItem);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        // Constructor order is id, userId, item, not the column order.
        _item = new History(_tmpId,_tmpUserId,_tmpHistoryItem);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.l();
    }
  }

  @Override
  public void deleteAll() {
    __db.b();
    // The statement is taken before the transaction and always returned in finally so it can be
    // reused.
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
