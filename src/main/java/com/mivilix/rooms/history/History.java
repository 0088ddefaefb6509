/*
 * Value object for one history entry: an integer key, the entry text and the id of the user it
 * belongs to, read by the DAO through package-level fields.
 */
package com.mivilix.rooms.history;

public class History {

    int id;

    String historyItem;

    String userId;

    /**
     * Takes the user id first and the item second; id stays 0 so the insert lets the database
     * assign the key.
     */
    public History(String userId, String historyItem) {
        this.userId = userId;
        this.historyItem = historyItem;
    }

    public String getHistoryItem() {
        return historyItem;
    }

    public String getUserId() {
        return userId;
    }

    public History(int id, String userId, String historyItem) {
        this.id = id;
        this.userId = userId;
        this.historyItem = historyItem;
    }
}
