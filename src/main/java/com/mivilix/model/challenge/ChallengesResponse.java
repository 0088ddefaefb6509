/*
 * Gson wrapper whose "product" array becomes the ChallengeItem list; getProducts() is null when
 * the key is missing.
 */
package com.mivilix.model.challenge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChallengesResponse {

    @SerializedName("product")
    @Expose
    private List<ChallengeItem> products = null;

    public List<ChallengeItem> getProducts() {
        return products;
    }
}
