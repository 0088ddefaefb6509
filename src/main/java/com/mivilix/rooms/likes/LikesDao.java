package com.mivilix.rooms.likes;

/**
 * Data access for the local likes table. The videos I like, keyed by the video's address.
 */
public interface LikesDao {

    /**
     * A key that is already stored is ignored.
     */
    void insert(Likes likes);

    boolean exists(String videoUrl);

    /**
     * Deleting a key that is not stored removes nothing and is no error.
     */
    void delete(String videoUrl);
}
