package com.mivilix.rooms.history;

import androidx.room.a0;
import androidx.room.h0;
import androidx.room.p0;
import androidx.room.r0;
import androidx.room.y0.g_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class HistoryDataBase_Impl extends HistoryDataBase {
  private volatile HistoryDao _historyDao;

  @Override
  protected androidx.sqlite.db.c_2 f(final a0 config) {
    // Version 1 schema; the identity hash passed below must equal the one inserted into
    // room_master_table.
    final r0 _openCallback = new r0(config, new r0.a(1) {
      @Override
      public void a(final androidx.sqlite.db.b_2 db) {
        // user_id is stored next to each item, but uniqueness is enforced on history_item alone.
        db.A("CREATE TABLE IF NOT EXISTS `history` (`hId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `history_item` TEXT, `user_id` TEXT)");
        // Because the index covers only history_item, the same item cannot be stored twice, even
        // under a different user_id; the later insert is ignored.
        db.A("CREATE UNIQUE INDEX IF NOT EXISTS `index_history_history_item` ON `history` (`history_item`)");
        db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e4e40caa0dc7e66a7124ba78a00761ab')");
      }

      @Override
      public void b(final androidx.sqlite.db.b_2 db) {
        // Destructive path: drops all history, then runs the callbacks.
        db.A("DROP TABLE IF EXISTS `history`");
        if (HistoryDataBase_Impl.this.h != null) {
          for (int _i = 0, _size = HistoryDataBase_Impl.this.h.size(); _i < _size; _i++) {
            ((p0.b_2) HistoryDataBase_Impl.this.h.get(_i)).b(db);
          }
        }
      }

      @Override
      protected void c(final androidx.sqlite.db.b_2 db) {
        if (HistoryDataBase_Impl.this.h != null) {
          for (int _i = 0, _size = HistoryDataBase_Impl.this.h.size(); _i < _size; _i++) {
            ((p0.b_2) HistoryDataBase_Impl.this.h.get(_i)).a(db);
          }
        }
      }

      @Override
      public void d(final androidx.sqlite.db.b_2 db) {
        // Assigned before the callbacks run, so they see the open database.
        HistoryDataBase_Impl.this.a_4 = db;
        HistoryDataBase_Impl.this.p(db);
        if (HistoryDataBase_Impl.this.h != null) {
          for (int _i = 0, _size = HistoryDataBase_Impl.this.h.size(); _i < _size; _i++) {
            ((p0.b_2) HistoryDataBase_Impl.this.h.get(_i)).c(db);
          }
        }
      }

      @Override
      public void e(final androidx.sqlite.db.b_2 db) {
      }

      @Override
      public void f(final androidx.sqlite.db.b_2 db) {
        androidx.room.y0.c_2.a(db);
      }

      @Override
      protected r0.b_2 g(final androidx.sqlite.db.b_2 db) {
        final HashMap<String, g_2.a> _columnsHistory = new HashMap<String, g_2.a>(3);
        _columnsHistory.put("hId", new g_2.a("hId", "INTEGER", true, 1, null, 1));
        _columnsHistory.put("history_item", new g_2.a("history_item", "TEXT", false, 0, null, 1));
        _columnsHistory.put("user_id", new g_2.a("user_id", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysHistory = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesHistory = new HashSet<g_2.d_2>(1);
        _indicesHistory.add(new g_2.d_2("index_history_history_item", true, Arrays.asList("history_item")));
        final g_2 _infoHistory = new g_2("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final g_2 _existingHistory = g_2.a(db, "history");
        // Validation fails if the three columns, the primary key or the unique index differ from
        // what is declared here.
        if (! _infoHistory.equals(_existingHistory)) {
          return new r0.b_2(false, "history(com.mivilix.rooms.history.History).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        return new r0.b_2(true, null);
      }
    }, "e4e40caa0dc7e66a7124ba78a00761ab", "09b2d8ac5a412ed5dd54ff425ca847fa");
    final androidx.sqlite.db.c_2.b_2 _sqliteConfig = androidx.sqlite.db.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final androidx.sqlite.db.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected h0 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the history table is tracked for invalidation.
    return new h0(this, _shadowTablesMap, _viewTables, "history");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> k() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public HistoryDao getHistoryDao() {
    // Lazy singleton DAO guarded by a volatile field and a lock on this database.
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
