/*
 * Contract for adding, listing and clearing stored hashtags, implemented by HashTagDaoImpl.
 */
package com.mivilix.rooms.hashtag;

import java.util.List;

public interface HashTagDao {
    void insert(HashTag hashTag);

    List<HashTag> getAll();

    public void deleteAll();
}
