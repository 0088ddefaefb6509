/*
 * Gives the app a single lazily built Room database named "hashtag_db", through which callers
 * reach HashTagDao.
 */
package com.mivilix.rooms.hashtag;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mivilix.MyApplication;

public abstract class HashTagDatabase extends RoomDatabase {
    public abstract HashTagDao getHashTagDao();
    private static HashTagDatabase instance;

    /**
     * The null check is repeated inside the class lock, so when two threads race on first use only
     * one builds the database; allowMainThreadQueries lets DAO calls run on the UI thread.
     */
    public static HashTagDatabase getInstance() {
        if (instance == null) {
            synchronized (HashTagDatabase.class) {
                if (instance == null)
                    instance = Room.databaseBuilder(MyApplication.getInstance(),
                            HashTagDatabase.class, "hashtag_db").allowMainThreadQueries().build();
            }
        }
        return instance;
    }
}
