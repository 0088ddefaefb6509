/*
 * Keeps the signed-in user's profile, counters and login flag in the "sessionPref"
 * shared-preferences file of MyApplication. Each setter writes one key through a shared editor and
 * applies it at once. Getters read with per-key defaults: null for most strings and zero for
 * counts. clear() wipes the whole file in one apply, which resets every getter to its default and
 * leaves PermanentPreferences' "permanentPref" file untouched.
 */
package com.mivilix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivilix.MyApplication;

public class SessionPreferences {
    private final SharedPreferences prefs;
    /**
     * One editor created in the constructor serves every setter and clear(). Each call applies
     * immediately, so writes are never batched.
     */
    private final SharedPreferences.Editor editor;

    public SessionPreferences() {
        this.prefs = MyApplication.getInstance().getSharedPreferences("sessionPref", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        this.editor.apply();
    }

    public void setEdited(boolean value) {
        this.editor.putBoolean("ISEDITED", value).apply();
    }

    public void setEmail(String email) {
        this.editor.putString("EMAIL", email).apply();
    }

    public void setFirst(boolean value) {
        this.editor.putBoolean("ISFIRST", value).apply();
    }

    public void setFollowerCount(long count) {
        // Follower and following counts are stored as longs. Reading the same key with getInt
        // would throw ClassCastException, so read them only through the long getters.
        this.editor.putLong("Follower", count).apply();
    }

    public void setFollowingCount(long count) {
        this.editor.putLong("Following", count).apply();
    }

    public void setFuserId(String fuserId) {
        this.editor.putString("FUSERID", fuserId).apply();
    }

    public void setGender(String gender) {
        this.editor.putString("GENDER", gender).apply();
    }

    public void setId(String id) {
        this.editor.putString("ID", id).apply();
    }

    public void setPrivate(Boolean value) {
        // Passing a null Boolean here or to setLoggedIn throws NullPointerException when it is
        // unboxed for putBoolean.
        this.editor.putBoolean("ISPRIVATE", value).apply();
    }

    public void setLoggedIn(Boolean value) {
        this.editor.putBoolean("IS_LOGGED_IN", value).apply();
    }

    public void setLanguage(String language) {
        this.editor.putString("LANGUAGE", language).apply();
    }

    public void setLikes(long count) {
        this.editor.putLong("LIKES", count).apply();
    }

    public void setPhoto(String photo) {
        this.editor.putString("PHOTO", photo).apply();
    }

    public void setShares(long count) {
        this.editor.putLong("SHARES", count).apply();
    }

    public void setUserId(String userId) {
        this.editor.putString("USERID", userId).apply();
    }

    public void setUpload(int count) {
        // UPLOAD and LAUNCH are stored as int, unlike the long counters, so they cannot hold
        // values above Integer.MAX_VALUE.
        this.editor.putInt("UPLOAD", count).apply();
    }

    public void setViews(long count) {
        this.editor.putLong("VIEWS", count).apply();
    }

    public void clear() {
        // Removes every key in "sessionPref", so afterwards isLoggedIn() is false, getLanguage()
        // returns "all", getContentLanguage() returns "", and every counter, including the launch
        // count, reads 0.
        this.editor.clear().apply();
    }

    public int getLaunchCount() {
        // There is no increment method, so counting a launch takes a read here and then
        // setLaunchCount(n + 1); for example, 4 is read and 5 is stored.
        return this.prefs.getInt("LAUNCH", 0);
    }

    public String getBio() {
        return this.prefs.getString("BIO", null);
    }

    public String getContentLanguage() {
        // The default is an empty string, while getLanguage defaults to "all"; the two keys are
        // independent.
        return this.prefs.getString("CONTENTLANGUAGE", "");
    }

    public boolean isEdited() {
        return this.prefs.getBoolean("ISEDITED", false);
    }

    public String getEmail() {
        return this.prefs.getString("EMAIL", null);
    }

    public boolean isFirst() {
        return this.prefs.getBoolean("ISFIRST", false);
    }

    public long getFollowerCount() {
        return this.prefs.getLong("Follower", 0);
    }

    public long getFollowingCount() {
        return this.prefs.getLong("Following", 0);
    }

    public String getFuserId() {
        // FUSERID and USERID are separate keys with their own getters and setters, and both return
        // null until set.
        return this.prefs.getString("FUSERID", null);
    }

    public String getGender() {
        return this.prefs.getString("GENDER", null);
    }

    public String getId() {
        return this.prefs.getString("ID", null);
    }

    public boolean isPrivate() {
        return this.prefs.getBoolean("ISPRIVATE", false);
    }

    public boolean isLoggedIn() {
        return this.prefs.getBoolean("IS_LOGGED_IN", false);
    }

    public String getLanguage() {
        return this.prefs.getString("LANGUAGE", "all");
    }

    public long getLikes() {
        return this.prefs.getLong("LIKES", 0);
    }

    public String getName() {
        return this.prefs.getString("NAME", null);
    }

    public String getPhoto() {
        return this.prefs.getString("PHOTO", null);
    }

    public long getShares() {
        return this.prefs.getLong("SHARES", 0);
    }

    public String getUserId() {
        return this.prefs.getString("USERID", null);
    }

    public int getUpload() {
        return this.prefs.getInt("UPLOAD", 0);
    }

    public long getViews() {
        return this.prefs.getLong("VIEWS", 0);
    }

    public void setName(String name) {
        this.editor.putString("NAME", name).apply();
    }

    public void setLaunchCount(int count) {
        this.editor.putInt("LAUNCH", count).apply();
    }

    public void setBio(String bio) {
        this.editor.putString("BIO", bio).apply();
    }

    public void setContentLanguage(String language) {
        this.editor.putString("CONTENTLANGUAGE", language).apply();
    }
}
