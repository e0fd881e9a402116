package com.elnoren.mobile.group;

/**
 * The person a recommendation of type 200000001 points at (its "attachment").
 */
public class DynamicPersonInfo {

    private String puid;
    private String uid;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
