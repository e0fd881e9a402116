package com.gartetor.document;

/**
 * A category with its id and name (catename / cataId in the category lists).
 */
public class NamedInfo {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
