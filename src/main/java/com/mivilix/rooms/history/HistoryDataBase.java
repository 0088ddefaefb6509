package com.mivilix.rooms.history;

import androidx.room.o0;
import androidx.room.p0;

import com.mivilix.MyApplication;

/**
 * Room database holding search history, stored in "history_db"; the instance field is public and
 * can be set directly.
 */
public abstract class HistoryDataBase extends p0 {
    public abstract HistoryDao getHistoryDao();

    public static HistoryDataBase instance;

    public static HistoryDataBase getInstance() {
        // The outer test skips locking after the first call; the inner test prevents a second
        // build.
        if (instance == null) {
            synchronized (HistoryDataBase.class) {
                if (instance == null)
                    instance = (HistoryDataBase) o0.a(MyApplication.getInstance(),
                            HistoryDataBase.class, "history_db").c().d();
            }
        }
        return instance;
    }

}
