package com.elnoren.mobile.group.module;

import java.util.List;

/**
 * One page of a group's members; lastId and lastJoinTime are sent back to get the next page.
 */
public class MemberData<T> {

    private List<T> list;
    private String lastId;
    private String lastJoinTime;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public String getLastJoinTime() {
        return lastJoinTime;
    }

    public void setLastJoinTime(String lastJoinTime) {
        this.lastJoinTime = lastJoinTime;
    }
}
