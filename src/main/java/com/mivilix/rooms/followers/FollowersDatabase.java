/*
 * Gives the process one followers database, built on first use with the application context;
 * callers reach the table through followersDao.
 */
package com.mivilix.rooms.followers;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mivilix.MyApplication;

/**
 * The Room database of the local followers table, stored in "followers_db".
 */
public abstract class FollowersDatabase extends RoomDatabase {

    public abstract FollowersDao followersDao();

    private static volatile FollowersDatabase instance = null;

    public static FollowersDatabase getInstance() {
        if (instance == null) {
            synchronized (FollowersDatabase.class) {
                if (instance == null) {
                    // The volatile field and the second null check build the database once, even
                    // when threads race; main-thread queries are allowed.
                    instance = Room.databaseBuilder(MyApplication.getInstance(), FollowersDatabase.class, "followers_db").allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }
}
