package com.elnoren.mobile.notify.bean;

/**
 * A notice folder change kept locally until it is synced: the folder row of notice_folder_oper_info.
 */
public class NoticeFolderOperInfo {
    public int id;            //文件夹ID
    public int status;            //状态
    public long insert_time;            //操作时间
    public int pid;            //上级文件夹
    public String folderName;            //文件夹名
    public int top;            //置顶标识
    public int order;            //排序

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
