/*
 * Gives the process one likes database, built on first use with the application context; callers
 * reach the table through likesDao.
 */
package com.mivilix.rooms.likes;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mivilix.MyApplication;

/**
 * The Room database of the local likes table, stored in "likes_db".
 */
public abstract class LikesDatabase extends RoomDatabase {

    public abstract LikesDao likesDao();

    private static volatile LikesDatabase instance = null;

    public static LikesDatabase getInstance() {
        if (instance == null) {
            synchronized (LikesDatabase.class) {
                if (instance == null) {
                    // The volatile field and the second null check build the database once, even
                    // when threads race; main-thread queries are allowed.
                    instance = Room.databaseBuilder(MyApplication.getInstance(), LikesDatabase.class, "likes_db").allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }
}
