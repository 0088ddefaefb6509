package com.mivilix.rooms.hashtag;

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
public final class HashTagDatabase_Impl extends HashTagDatabase {
  private volatile HashTagDao _hashTagDao;

  @Override
  protected androidx.sqlite.db.c_2 f(a0 config) {
    // The 1 passed here is the schema version, and the identity hash given below must match the
    // one written to room_master_table.
    final r0 _openCallback = new r0(config, new r0.a(1) {
      @Override
      public void a(androidx.sqlite.db.b_2 _db) {
        // The unique index on hashtag_item, together with INSERT OR IGNORE in the DAO, means
        // inserting an existing tag leaves the table unchanged.
        _db.A("CREATE TABLE IF NOT EXISTS `hashtag` (`hId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hashtag_item` TEXT)");
        _db.A("CREATE UNIQUE INDEX IF NOT EXISTS `index_hashtag_hashtag_item` ON `hashtag` (`hashtag_item`)");
        _db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, which is checked on open to detect a schema that
        // differs from this code.
        _db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eaabbbbf7bc8d4a516fa73a58ad5ccff')");
      }

      @Override
      public void b(androidx.sqlite.db.b_2 _db) {
        // Drops all stored hashtags, then notifies the registered callbacks.
        _db.A("DROP TABLE IF EXISTS `hashtag`");
        if (HashTagDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = HashTagDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((p0.b_2) HashTagDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(androidx.sqlite.db.b_2 _db) {
        if (HashTagDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = HashTagDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((p0.b_2) HashTagDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(androidx.sqlite.db.b_2 _db) {
        // The open database is kept before the callbacks run, so callbacks can already use it.
        HashTagDatabase_Impl.this.a_4 = _db;
        HashTagDatabase_Impl.this.p(_db);
        if (HashTagDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = HashTagDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((p0.b_2) HashTagDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(androidx.sqlite.db.b_2 _db) {
      }

      @Override
      public void f(androidx.sqlite.db.b_2 _db) {
        androidx.room.y0.c_2.a(_db);
      }

      @Override
      protected r0.b_2 g(androidx.sqlite.db.b_2 _db) {
        final HashMap<String, g_2.a> _columnsHashTag = new HashMap<String, g_2.a>(2);
        _columnsHashTag.put("hId", new g_2.a("hId", "INTEGER", true, 1, null, 1));
        _columnsHashTag.put("hashtag_item", new g_2.a("hashtag_item", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysHashTag = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesHashTag = new HashSet<g_2.d_2>(1);
        _indicesHashTag.add(new g_2.d_2("index_hashtag_hashtag_item", true, Arrays.asList("hashtag_item")));
        final g_2 _infoHashTag = new g_2("hashtag", _columnsHashTag, _foreignKeysHashTag, _indicesHashTag);
        final g_2 _existingHashTag = g_2.a(_db, "hashtag");
        // Any difference in columns, nullability, primary key or index makes validation fail, and
        // the message shows the expected and found layout.
        if (! _infoHashTag.equals(_existingHashTag)) {
          return new r0.b_2(false, "hashtag(com.mivilix.rooms.hashtag.HashTag).\n"
                  + " Expected:\n" + _infoHashTag + "\n"
                  + " Found:\n" + _existingHashTag);
        }
        return new r0.b_2(true, null);
      }
    }, "eaabbbbf7bc8d4a516fa73a58ad5ccff", "b09b153b78ba71011bb2662e3d487cd1");
    final androidx.sqlite.db.c_2.b_2 _sqliteConfig = androidx.sqlite.db.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final androidx.sqlite.db.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected h0 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Invalidation tracking watches only the hashtag table; there are no views or shadow tables.
    return new h0(this, _shadowTablesMap, _viewTables, "hashtag");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> k() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HashTagDao.class, HashTagDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public HashTagDao getHashTagDao() {
    // Lazily creates the DAO once; the field is volatile so the unlocked read sees a fully built
    // instance.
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
