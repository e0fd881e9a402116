package com.elnoren.mobile.login.model;

/**
 * A group (department) of a unit, by id and name.
 */
public class UserGroupItem {

    private long id;
    private String groupname;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
