/*
 * Wraps the "permanentPref" shared-preferences file of MyApplication, with typed getters that each
 * fall back to a fixed default and setters that write one key each and apply it at once. These
 * keys live in a different file from SessionPreferences, whose clear() empties only "sessionPref",
 * so the settings here survive that clear. Getter and setter pairs share a key string, so renaming
 * one side alone makes the getter return its default.
 */
package com.mivilix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivilix.MyApplication;

public class PermanentPreferences {
    /**
     * Both fields are bound once to the same file, and every setter reuses this one editor instead
     * of calling edit() for each write.
     */
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public PermanentPreferences() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("permanentPref", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        // Applying the just-created editor writes nothing. Each setter later calls apply() right
        // after its own put, so no change waits on another.
        this.editor.apply();
    }

    public void setTheme(String theme) {
        this.editor.putString("themePref", theme).apply();
    }

    public String getAppLanguage() {
        return this.prefs.getString("APPLANGUAGE", "English");
    }

    public boolean isCommentAllowed() {
        return this.prefs.getBoolean("ISCMTALLOW", true);
    }

    public String getPath() {
        return this.prefs.getString("PATH", null);
    }

    public boolean isEntered() {
        return this.prefs.getBoolean("isEntered", false);
    }

    public boolean isFirstClick() {
        return this.prefs.getBoolean("FirstClick", false);
    }

    public boolean isLikeAllowed() {
        return this.prefs.getBoolean("ISLIKEALLOW", true);
    }

    /**
     * The result is boxed from a primitive read, so it is never null.
     */
    public Boolean isLite() {
        return this.prefs.getBoolean("LITE", false);
    }

    public boolean isMessageAllowed() {
        return this.prefs.getBoolean("ISMSGALLOW", true);
    }

    public boolean isNotificationAllowed() {
        // The other allow flags default to true, but notifications stay off until
        // setNotificationAllowed(true) is called.
        return this.prefs.getBoolean("ISNOTIALLOW", false);
    }

    public String getPlayerId() {
        // A missing id reads as an empty string rather than null, while getPath returns null when
        // unset.
        return this.prefs.getString("PLAYERID", "");
    }

    public boolean isPushAllowed() {
        return this.prefs.getBoolean("ISPUSHALLOW", true);
    }

    public boolean isRated() {
        return this.prefs.getBoolean("ISRATED", false);
    }

    public String getTheme() {
        // "Dark" is a value that ThemeHelper.applyTheme maps to MODE_NIGHT_YES, so an unset
        // preference gives night mode when it is passed there.
        return this.prefs.getString("themePref", "Dark");
    }

    public boolean isFollowAllowed() {
        return this.prefs.getBoolean("ISFLWALLOW", true);
    }

    public void setCommentAllowed(Boolean value) {
        // putBoolean takes a primitive, so passing a null Boolean here or to any other
        // Boolean-typed setter throws NullPointerException on unboxing.
        this.editor.putBoolean("ISCMTALLOW", value).apply();
    }

    public void setPath(String path) {
        // Storing null acts like removing the key, so getPath then returns null again.
        this.editor.putString("PATH", path).apply();
    }

    public void setFollowAllowed(Boolean value) {
        this.editor.putBoolean("ISFLWALLOW", value).apply();
    }

    public void setEntered(Boolean value) {
        this.editor.putBoolean("isEntered", value).apply();
    }

    public void setFirstClick(Boolean value) {
        this.editor.putBoolean("FirstClick", value).apply();
    }

    public void setLikeAllowed(Boolean value) {
        this.editor.putBoolean("ISLIKEALLOW", value).apply();
    }

    public void setLite(Boolean value) {
        this.editor.putBoolean("LITE", value).apply();
    }

    public void setMessageAllowed(Boolean value) {
        this.editor.putBoolean("ISMSGALLOW", value).apply();
    }

    public void setNotificationAllowed(Boolean value) {
        this.editor.putBoolean("ISNOTIALLOW", value).apply();
    }

    public void setPlayerId(String playerId) {
        this.editor.putString("PLAYERID", playerId).apply();
    }

    public void setPushAllowed(Boolean value) {
        this.editor.putBoolean("ISPUSHALLOW", value).apply();
    }

    public void setRated(boolean value) {
        this.editor.putBoolean("ISRATED", value).apply();
    }
}
