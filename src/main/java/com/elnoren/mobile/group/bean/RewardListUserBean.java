package com.elnoren.mobile.group.bean;

/**
 * A user who rewarded a topic, as listed on the reward list: ids, name and avatar.
 */
public class RewardListUserBean {

    private int uid;
    private String puid;
    private String name;
    private String photo;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
