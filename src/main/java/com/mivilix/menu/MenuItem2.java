/*
 * Holds one menu entry: title, subtitle, image URL and link URL, all set once by the constructor,
 * plus a selected flag that starts false and is the only value given a setter.
 */
package com.mivilix.menu;

public class MenuItem2 {
    public String title;
    public String subtitle;
    boolean selected;
    public String imageUrl;
    public String url;

    public MenuItem2(String title, String subtitle,String imageUrl,String url) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
