package com.elnoren.mobile.notify.bean;

/**
 * Whether notices or folders changed on the server since the last sync.
 */
public class SyncDataInfo {
    public int noticeStatus;            //通知是否有变化
    public int folderStatus;            //文件夹是否有变化

    public int getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(int noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public int getFolderStatus() {
        return folderStatus;
    }

    public void setFolderStatus(int folderStatus) {
        this.folderStatus = folderStatus;
    }
}
