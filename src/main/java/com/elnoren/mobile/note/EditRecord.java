package com.elnoren.mobile.note;

/**
 * A target the user last wrote into: type 1 a notebook, type 2 a group; cid is its id and
 * createrPuid the account that wrote.
 */
public class EditRecord {
    public static final int TYPE_NOTE_BOOK = 1;
    public static final int TYPE_GROUP = 2;

    public int type;
    public String cid;
    public String createrPuid;
    public long updateTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
