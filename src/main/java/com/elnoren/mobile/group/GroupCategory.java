package com.elnoren.mobile.group;

/**
 * A group category of the group market: id, name and logo url.
 */
public class GroupCategory {
    public int id;
    public String name;
    public String logo;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
