package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local reminder: when it was made, when it happens, how long before to remind, and its text.
 * state 1 marks a reminder that has been done.
 */
public class RemindBean implements Parcelable {

    private int id;
    private long creatTime;
    public long happenTime;
    private long remindTime;
    public String remindContent;
    private int state;

    public RemindBean() {
    }

    public RemindBean(int id, long creatTime, long happenTime, long remindTime, String remindContent, int state) {
        this.id = id;
        this.creatTime = creatTime;
        this.happenTime = happenTime;
        this.remindTime = remindTime;
        this.remindContent = remindContent;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.creatTime);
        dest.writeLong(this.happenTime);
        dest.writeLong(this.remindTime);
        dest.writeString(this.remindContent);
        dest.writeInt(this.state);
    }

    protected RemindBean(Parcel in) {
        this.id = in.readInt();
        this.creatTime = in.readLong();
        this.happenTime = in.readLong();
        this.remindTime = in.readLong();
        this.remindContent = in.readString();
        this.state = in.readInt();
    }

    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel source) {
            return new RemindBean(source);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };
}
