package com.elnoren.mobile.group.bean;

/**
 * The folder the server returns after creating a group folder (the "data" of the answer): its
 * numeric id and its name.
 */
public class CreatedGroupFolder {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
