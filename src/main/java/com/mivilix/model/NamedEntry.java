/*
 * Mutable name/id pair plus a flag starting false; the constructor takes name first.
 */
package com.mivilix.model;

public class NamedEntry {

    public String id;
    public String name;
    public boolean flag;

    public NamedEntry(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
