/*
 * Immutable chat participant for the ChatKit user model: all three strings are final and set once.
 * ChatComment.getUser() creates a fresh one from the commenter fields on every call.
 */
package com.mivilix.model;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Avatar URL is returned from getAvatar(), the name from getName().
 */
public class ChatUser implements IUser {

    private final String id;
    private final String name;
    private final String avatar;

    public ChatUser(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }
}
