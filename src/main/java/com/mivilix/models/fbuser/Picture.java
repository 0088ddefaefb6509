/*
 * Wraps the nested "data" object so Gson can reach the picture's Data fields.
 */
package com.mivilix.models.fbuser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Picture {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
