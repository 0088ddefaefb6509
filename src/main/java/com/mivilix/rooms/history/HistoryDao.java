/*
 * Contract for adding, listing and clearing stored history entries, implemented by HistoryDaoImpl.
 */
package com.mivilix.rooms.history;

import java.util.List;

public interface HistoryDao {

    void insert(History history);

    List<History> getAll();

    public void deleteAll();
}
