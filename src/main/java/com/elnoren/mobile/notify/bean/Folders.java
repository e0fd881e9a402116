package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice folder: its id and uuid, name, the notices it holds and how many are unread, whether
 * it is pinned (top) and whether it is the folder of sent notices. Stored in list_noticefolder.
 * status 1 from the server means the folder was removed.
 */
public class Folders implements Parcelable {

    private int id;
    private String uuid;
    private String createrPuid;
    private int top;
    private String folderName;
    private int noticeCount;
    private int order;
    private int noReadCount;
    private int pid;
    private int sendFolder;
    private int status;

    public Folders() {
    }

    protected Folders(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        createrPuid = in.readString();
        top = in.readInt();
        folderName = in.readString();
        noticeCount = in.readInt();
        order = in.readInt();
        noReadCount = in.readInt();
        pid = in.readInt();
        sendFolder = in.readInt();
        status = in.readInt();
    }

    public static final Creator<Folders> CREATOR = new Creator<Folders>() {
        @Override
        public Folders createFromParcel(Parcel in) {
            return new Folders(in);
        }

        @Override
        public Folders[] newArray(int size) {
            return new Folders[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(createrPuid);
        dest.writeInt(top);
        dest.writeString(folderName);
        dest.writeInt(noticeCount);
        dest.writeInt(order);
        dest.writeInt(noReadCount);
        dest.writeInt(pid);
        dest.writeInt(sendFolder);
        dest.writeInt(status);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getSendFolder() {
        return sendFolder;
    }

    public void setSendFolder(int sendFolder) {
        this.sendFolder = sendFolder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
