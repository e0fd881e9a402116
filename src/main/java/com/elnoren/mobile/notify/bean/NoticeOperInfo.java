/*
 * Carries one user's operation state for a notice and moves it between components as a Parcelable.
 * The state covers status, time, device id, pin, read, folder, send/receive, red-dot and fold
 * markers. Public fields and getter/setter pairs are two ways to reach the same values.
 * writeToParcel and the Parcel constructor are a matched pair. Both must handle the eleven fields
 * in the same order and with the same widths, because a Parcel stores values by position, not by
 * name.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeOperInfo implements Parcelable {
    public int id;
    public int status;            //状态
    public long insert_time;      //操作时间
    public String idCode;          //设备ID
    public int top;                //置顶标识
    public int isread; 	    	// 是否阅读标注
    public int folderId; 	        // 所在文件夹
    public int sendTag; 	    	// 发表/接收
    public int redDot;             //在消息列表中，是否显示消息列表item红点
    public long foldId;            //折叠时显示的foldId
    public int foldTag;            //折叠标志

    public NoticeOperInfo() {
    }

    public long getFoldId() {
        return foldId;
    }

    public int getFoldTag() {
        return foldTag;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getId() {
        return id;
    }

    public String getIdCode() {
        return idCode;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public int getIsread() {
        return isread;
    }

    public int getRedDot() {
        return redDot;
    }

    public int getSendTag() {
        return sendTag;
    }

    public int getStatus() {
        return status;
    }

    public int getTop() {
        return top;
    }

    public void setFoldId(long foldId) {
        this.foldId = foldId;
    }

    public void setFoldTag(int foldTag) {
        this.foldTag = foldTag;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public void setRedDot(int redDot) {
        this.redDot = redDot;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.status);
        dest.writeLong(this.insert_time);
        dest.writeString(this.idCode);
        dest.writeInt(this.top);
        dest.writeInt(this.isread);
        dest.writeInt(this.folderId);
        dest.writeInt(this.sendTag);
        dest.writeInt(this.redDot);
        dest.writeLong(this.foldId);
        dest.writeInt(this.foldTag);
    }

    /**
     * Reads in exactly the order writeToParcel writes. If idCode was null when written, it comes
     * back null.
     */
    public NoticeOperInfo(Parcel in) {
        this.id = in.readInt();
        this.status = in.readInt();
        this.insert_time = in.readLong();
        this.idCode = in.readString();
        this.top = in.readInt();
        this.isread = in.readInt();
        this.folderId = in.readInt();
        this.sendTag = in.readInt();
        this.redDot = in.readInt();
        this.foldId = in.readLong();
        this.foldTag = in.readInt();
    }

    /**
     * The Android framework uses this to rebuild single instances and typed arrays. newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<NoticeOperInfo> CREATOR = new Parcelable.Creator<NoticeOperInfo>() {
        @Override
        public NoticeOperInfo createFromParcel(Parcel source) {
            return new NoticeOperInfo(source);
        }

        @Override
        public NoticeOperInfo[] newArray(int size) {
            return new NoticeOperInfo[size];
        }
    };
}
