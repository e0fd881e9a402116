package com.elnoren.mobile.group.bean;

/**
 * "data" of the group authority answer; its "list" holds the one authority record.
 */
public class TGroupAuthority<T> {

    private T list;

    public T getList() {
        return list;
    }

    public void setList(T list) {
        this.list = list;
    }
}
