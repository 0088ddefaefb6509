/*
 * Builds the open helper and runs every statement for a one-table Room database whose rows each
 * hold one unique text key. The followers, followings and likes databases share this schema and
 * differ only by table name, column name and identity hash. openHelper is meant for the database's
 * createOpenHelper; insert, delete, clear, exists and getAll then run against that open database.
 * All writes go through update, which binds the key and runs the statement in its own transaction.
 */
package com.mivilix.rooms;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * The schema and queries of a local cache that holds one unique text key per row (a user id or a
 * video address), as the followers, followings and likes databases keep them:
 * table(uid INTEGER PK AUTOINCREMENT, key TEXT UNIQUE).
 */
public final class KeyTable {

    /**
     * Pasted into every statement and into the index name, so it must be a plain SQL identifier
     * with no backquotes.
     */
    private final String table;
    private final String column;
    /**
     * Written to room_master_table when the tables are created, and handed to RoomOpenHelper as
     * both hashes to compare with the stored one on open.
     */
    private final String identityHash;

    public KeyTable(String table, String column, String identityHash) {
        this.table = table;
        this.column = column;
        this.identityHash = identityHash;
    }

    /**
     * The open helper for the database; onOpen is the database's own step (it sets mDatabase and
     * starts invalidation tracking), and callbacks are the database's mCallbacks.
     */
    public SupportSQLiteOpenHelper openHelper(DatabaseConfiguration config, Consumer<SupportSQLiteDatabase> onOpen,
                                              List<RoomDatabase.Callback> callbacks) {
        // Version 1 is the schema version that Room checks the stored database against.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // SQLite fills uid on insert; the key column has no NOT NULL, so a null key can be
                // stored.
                db.execSQL("CREATE TABLE IF NOT EXISTS `" + table + "` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `" + column + "` TEXT)");
                // The unique index makes a repeated key a conflict, which insert turns into a
                // no-op through OR IGNORE.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_" + table + "_" + column + "` ON `" + table + "` (`" + column + "`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id keeps a single hash row, even if the tables
                // are created again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{identityHash});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                // Only the key table is dropped. A null callback list is read as empty; the same
                // holds in onCreate and onOpen.
                for (RoomDatabase.Callback callback : callbacks == null ? Collections.<RoomDatabase.Callback>emptyList() : callbacks) {
                    callback.onDestructiveMigration(db);
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                for (RoomDatabase.Callback callback : callbacks == null ? Collections.<RoomDatabase.Callback>emptyList() : callbacks) {
                    callback.onCreate(db);
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database's own step runs first, so mDatabase and invalidation tracking are
                // ready before any callback sees the open database.
                onOpen.accept(db);
                for (RoomDatabase.Callback callback : callbacks == null ? Collections.<RoomDatabase.Callback>emptyList() : callbacks) {
                    callback.onOpen(db);
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Mirrors createAllTables: uid is an INTEGER, not null, at primary-key position 1;
                // the key is nullable TEXT outside the key; there are no foreign keys and there is
                // one unique index.
                final HashMap<String, TableInfo.Column> columns = new HashMap<>(2);
                columns.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put(column, new TableInfo.Column(column, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo expected = new TableInfo(table, columns, Collections.emptySet(), Collections.singleton(
                        new TableInfo.Index("index_" + table + "_" + column, true, Arrays.asList(column))));
                final TableInfo existing = TableInfo.read(db, table);
                // Any difference, such as a missing index or a changed column type, yields a
                // failed result carrying both shapes.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, table + ".\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, identityHash, identityHash);
        // The configured factory builds the helper under the database's file name, and the
        // callback above drives create, open and validation.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build());
    }

    public String getTable() {
        return table;
    }

    /**
     * A key that is already there is ignored.
     */
    public void insert(RoomDatabase database, String key) {
        // Inserting the same key twice leaves one row; the second statement changes nothing.
        update(database, "INSERT OR IGNORE INTO `" + table + "` (`" + column + "`) VALUES (?)", key);
    }

    public void delete(RoomDatabase database, String key) {
        // Deleting a key that is not stored removes no row and raises no error.
        update(database, "DELETE FROM `" + table + "` WHERE `" + column + "` = ?", key);
    }

    public void clear(RoomDatabase database) {
        // A null key means no argument is bound, since this statement has no placeholder.
        update(database, "DELETE FROM `" + table + "`", null);
    }

    public boolean exists(RoomDatabase database, String key) {
        // SELECT EXISTS returns one row holding 0 or 1, so the first row's int gives the answer.
        try (Cursor cursor = database.query("SELECT EXISTS (SELECT 1 FROM `" + table + "` WHERE `" + column + "` = ?)", new Object[]{key})) {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        }
    }

    public List<String> getAll(RoomDatabase database) {
        final List<String> keys = new ArrayList<>();
        // No ORDER BY is given, so rows come in the order SQLite returns them.
        try (Cursor cursor = database.query("SELECT `" + column + "` FROM `" + table + "`", null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    private void update(RoomDatabase database, String sql, String key) {
        // Throws when called inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = database.compileStatement(sql);
        if (key != null) {
            statement.bindString(1, key);
        }
        // The transaction is marked successful only after the statement has run, so a throwing
        // statement is rolled back by endTransaction.
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
