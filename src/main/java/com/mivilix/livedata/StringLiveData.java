/*
 * Shared LiveData of one string; getInstance() creates it on first call and returns the same
 * object afterwards.
 */
package com.mivilix.livedata;

import androidx.lifecycle.LiveData;

public class StringLiveData extends LiveData<String> {

    private static StringLiveData instance;

    public StringLiveData() {
    }

    public static StringLiveData getInstance() {
        if (instance == null) {
            instance = new StringLiveData();
        }
        return instance;
    }

    /**
     * Publishes the string to observers through the inherited setValue(...).
     */
    public void postString(String v) {
        // setValue must run on the main thread.
        setValue(v);
    }
}
