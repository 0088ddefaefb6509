/*
 * Process-wide LiveData of VideoInfo lists: getInstance() creates the shared object on first call,
 * and postList() publishes through setValue, so it must be called on the main thread.
 */
package com.mivilix.livedata;

import androidx.lifecycle.LiveData;

import com.mivilix.model.content.VideoInfo;

import java.util.List;

public class ListLiveData extends LiveData<List<VideoInfo>> {

    private static ListLiveData instance;

    public ListLiveData() {
    }

    public static ListLiveData getInstance() {
        if (instance == null) {
            instance = new ListLiveData();
        }
        return instance;
    }

    /**
     * Delegates to the inherited setValue(...) to publish the list to observers.
     */
    public void postList(List<VideoInfo> list) {
        setValue(list);
    }
}
