/*
 * Gson maps a picture's height, silhouette flag, url and width onto these fields, but only the url
 * can be read back, through getUrl.
 */
package com.mivilix.models.fbuser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("height")
    @Expose
    private Integer height;
    @SerializedName("is_silhouette")
    @Expose
    private Boolean isSilhouette;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("width")
    @Expose
    private Integer width;

    /**
     * Returns whatever Gson placed from the "url" key; the field stays null if that key was
     * absent.
     */
    public String getUrl() {
        return url;
    }
}
