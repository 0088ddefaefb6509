/*
 * Declares the Room database for blocked users and hands out one shared instance. It is built
 * lazily from the application context, and the DAO is reached through blockedUserDao() on it.
 */
package com.mivilix.rooms.blockedusers;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mivilix.MyApplication;

/**
 * The Room database class.
 */
public abstract class BlockedUsersDatabase extends RoomDatabase {

    public abstract BlockedUserDao blockedUserDao();

    private static volatile BlockedUsersDatabase instance = null;

    /**
     * Gets the singleton instance of BlockedUsersDatabase.
     *
     * @return The singleton instance of BlockedUsersDatabase.
     */
    public static BlockedUsersDatabase getInstance() {
        if (instance == null) {
            synchronized (BlockedUsersDatabase.class) {
                if (instance == null) {
                    // allowMainThreadQueries lets the DAO's blocking calls run on the UI thread.
                    instance = Room.databaseBuilder(MyApplication.getInstance(), BlockedUsersDatabase.class, "blockedusers_db").allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }
}
