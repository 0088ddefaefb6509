/*
 * Supplies the app's single lazily built Room database named "history_db", through which callers
 * reach HistoryDao.
 */
package com.mivilix.rooms.history;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mivilix.MyApplication;

public abstract class HistoryDataBase extends RoomDatabase {
    public abstract HistoryDao getHistoryDao();

    public static HistoryDataBase instance;

    /**
     * The re-check inside the class lock lets only the first of racing callers build the database;
     * allowMainThreadQueries lets DAO calls run on the UI thread.
     */
    public static HistoryDataBase getInstance() {
        if (instance == null) {
            synchronized (HistoryDataBase.class) {
                if (instance == null)
                    instance = Room.databaseBuilder(MyApplication.getInstance(),
                            HistoryDataBase.class, "history_db").allowMainThreadQueries().build();
            }
        }
        return instance;
    }

}
