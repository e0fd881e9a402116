package com.elnoren.mobile.note;

/**
 * A user who praised a note or notice, with his flower count once loaded.
 */
public class NotePraiseUser {

    private String uid;
    private String puid;
    private String name;
    private String pic;
    private int userFlowerData;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getUserFlowerData() {
        return userFlowerData;
    }

    public void setUserFlowerData(int userFlowerData) {
        this.userFlowerData = userFlowerData;
    }
}
