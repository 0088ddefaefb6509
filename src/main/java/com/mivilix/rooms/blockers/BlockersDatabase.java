package com.mivilix.rooms.blockers;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mivilix.MyApplication;

/**
 * The Room database class.
 */
public abstract class BlockersDatabase extends RoomDatabase {

    public abstract BlockerDao blockerDao();

    private static volatile BlockersDatabase instance = null;

    /**
     * Gets the singleton instance of BlockersDatabase.
     *
     * @return The singleton instance of BlockersDatabase.
     */
    public static BlockersDatabase getInstance() {
        if (instance == null) {
            synchronized (BlockersDatabase.class) {
                if (instance == null) {
                    // A separate file from blockedusers_db, so each of the two tables has its own
                    // database and schema.
                    instance = Room.databaseBuilder(MyApplication.getInstance(), BlockersDatabase.class, "blockers_db").allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }
}
