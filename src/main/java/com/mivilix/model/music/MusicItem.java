/*
 * Gson model for one music track from the server: id, audio path, thumbnail, category, name, a
 * time string and a pagination marker. The selected flag is extra, client-only state that row
 * adapters set and clear when a track is picked.
 */
package com.mivilix.model.music;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MusicItem  {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("music_path")
    private String path;

    @Expose
    @SerializedName("music_thumb")
    private String thumb;

    @Expose
    @SerializedName("music_category")
    private String category;

    @Expose
    @SerializedName("music_name")
    private String name;

    @Expose
    @SerializedName("music_time")
    private String time;

    @Expose
    @SerializedName("pagination")
    private String pagination;

    boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
