/*
 * One challenge entry filled by Gson from "id", "title" and "challenge_thumb"; there are no
 * setters, so missing keys leave the getters returning null.
 */
package com.mivilix.model.challenge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChallengeItem {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("challenge_thumb")
    @Expose
    private String challengeThumb;

    public String getChallengeThumb() {
        return challengeThumb;
    }

    public String getTitle() {
        return title;
    }
}
