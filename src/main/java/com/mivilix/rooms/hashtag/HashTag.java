/*
 * Value object for one hashtag row, pairing its integer key with its text.
 */
package com.mivilix.rooms.hashtag;

public class HashTag {

    int id;

    String hashtag;

    /**
     * Leaves id at 0, and the DAO's insert then lets the database assign the key.
     */
    public HashTag(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }

    public HashTag(int id, String hashtag) {
        this.id = id;
        this.hashtag = hashtag;
    }
}
