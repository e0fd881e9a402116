package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of the message list. Folders nest by pid ("0" is the top level) up to level 5; the
 * system message folder has the id "SYSTEM_MSG_FOLDER". The parcel order is id, pid, name, level,
 * ignored, uuid, insertTime.
 */
public class ConversationFolder implements Parcelable {

    public static final Creator<ConversationFolder> CREATOR = new Creator<ConversationFolder>() {
        @Override
        public ConversationFolder createFromParcel(Parcel in) {
            return new ConversationFolder(in);
        }

        @Override
        public ConversationFolder[] newArray(int size) {
            return new ConversationFolder[size];
        }
    };
    /**
     * 文件夹id
     */
    public String id;
    /**
     * 上级文件夹id, "0" 表示顶层
     */
    public String pid;
    /**
     * 文件夹名称
     */
    public String name;
    /**
     * 层级, 顶层为 1
     */
    public int level;
    /**
     * 免打扰, 1 表示开启
     */
    public int ignored;
    public String uuid;
    public long insertTime;

    public ConversationFolder() {
    }

    /**
     * Read order must match writeToParcel exactly, since Parcel fields carry no names.
     */
    public ConversationFolder(Parcel in) {
        id = in.readString();
        pid = in.readString();
        name = in.readString();
        level = in.readInt();
        ignored = in.readInt();
        uuid = in.readString();
        insertTime = in.readLong();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIgnored() {
        return ignored;
    }

    public void setIgnored(int ignored) {
        this.ignored = ignored;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(pid);
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeInt(ignored);
        dest.writeString(uuid);
        dest.writeLong(insertTime);
    }
}
