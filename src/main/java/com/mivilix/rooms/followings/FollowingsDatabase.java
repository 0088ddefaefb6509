/*
 * Gives the process one followings database, built on first use with the application context;
 * callers reach the table through followingsDao.
 */
package com.mivilix.rooms.followings;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mivilix.MyApplication;

/**
 * The Room database of the local followings table, stored in "followings_db".
 */
public abstract class FollowingsDatabase extends RoomDatabase {

    public abstract FollowingsDao followingsDao();

    private static volatile FollowingsDatabase instance = null;

    public static FollowingsDatabase getInstance() {
        if (instance == null) {
            synchronized (FollowingsDatabase.class) {
                if (instance == null) {
                    // The volatile field and the second null check build the database once, even
                    // when threads race; main-thread queries are allowed.
                    instance = Room.databaseBuilder(MyApplication.getInstance(), FollowingsDatabase.class, "followings_db").allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }
}
