package com.elnoren.mobile.webapp.preload.persistence.db.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * 预加载的笔记:笔记id、接口返回的完整json、版本和存储时间
 */
@Entity(indices = {@Index("createTime")})
public class PreloadNote {

    @PrimaryKey
    @NonNull
    private String noteId = "";
    private String data;
    private int version;
    private long createTime;

    @NonNull
    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(@NonNull String noteId) {
        this.noteId = noteId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
