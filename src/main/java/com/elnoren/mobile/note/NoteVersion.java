package com.elnoren.mobile.note;

/**
 * 服务器上一条笔记的版本信息,同步时与本地笔记的版本比较
 */
public class NoteVersion {

    private String noteCid;
    private int version;
    private int deleted;

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
