package com.mivilix.model;

import com.stfalcon.chatkit.a.d.b_2;

/**
 * Avatar URL is returned from a(); the name is stored but no getter exposes it.
 */
public class ChatUser implements b_2 {

    private final String id;
    private final String name;
    private final String avatar;

    public ChatUser(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String a() {
        return avatar;
    }

    @Override
    public String getId() {
        return id;
    }
}
