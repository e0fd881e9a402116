package com.elnoren.mobile.group.bean;

/**
 * One folder in a new folder order sent to the server: the folder by its uuid, or by its id
 * when it has none, and its place (from 1).
 */
public class SortTopicFolderBean {

    private Integer id;
    private String folder_uuid;
    private int sort;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
