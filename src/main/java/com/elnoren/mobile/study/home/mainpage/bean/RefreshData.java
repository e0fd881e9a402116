package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * The server's last update time of the recommend data, compared with the cached one.
 */
public class RefreshData {

    private long taskTimestamp;

    public long getTaskTimestamp() {
        return taskTimestamp;
    }

    public void setTaskTimestamp(long taskTimestamp) {
        this.taskTimestamp = taskTimestamp;
    }
}
