package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.RemindBean;

/**
 * Attachment card of a reminder. remindId is 0 until the reminder has been uploaded; until then
 * remindBean holds the local reminder to upload.
 */
public class AttRemind implements Parcelable {

    private int remindId;
    private long creatTime;
    private long happenTime;
    private long remindTime;
    private String remindContent;
    private RemindBean remindBean;

    public AttRemind() {
    }

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.remindId);
        dest.writeLong(this.creatTime);
        dest.writeLong(this.happenTime);
        dest.writeLong(this.remindTime);
        dest.writeString(this.remindContent);
        dest.writeParcelable(this.remindBean, flags);
    }

    protected AttRemind(Parcel in) {
        this.remindId = in.readInt();
        this.creatTime = in.readLong();
        this.happenTime = in.readLong();
        this.remindTime = in.readLong();
        this.remindContent = in.readString();
        this.remindBean = in.readParcelable(RemindBean.class.getClassLoader());
    }

    public static final Creator<AttRemind> CREATOR = new Creator<AttRemind>() {
        @Override
        public AttRemind createFromParcel(Parcel source) {
            return new AttRemind(source);
        }

        @Override
        public AttRemind[] newArray(int size) {
            return new AttRemind[size];
        }
    };
}
