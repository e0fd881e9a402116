package com.elnoren.mobile.redpaper;

/**
 * One reward (red paper) given to a resource: who gave it (uid, puid, name, avatar), how much and
 * when.
 */
public class RedPaper {
    public String id;
    public String uid;
    public String puid;
    public String name;
    public String pic;
    public String money;
    public long time;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getMoney() {
        return money;
    }

    public long getTime() {
        return time;
    }
}
