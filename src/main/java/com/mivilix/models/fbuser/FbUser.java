/*
 * Gson maps a user JSON object onto email, id, name and a nested picture; the getters expose them,
 * and the picture's address is reached as getPicture().getData().getUrl().
 */
package com.mivilix.models.fbuser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FbUser {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("picture")
    @Expose
    private Picture picture;

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Picture getPicture() {
        return picture;
    }
}
