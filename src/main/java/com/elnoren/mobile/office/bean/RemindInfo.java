package com.elnoren.mobile.office.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One punch reminder of a user, stored in the punch_remind table. looperType is an ordinal of
 * {@link Looper}; repeat holds the week days ("1,3,5") of a custom reminder.
 */
@Entity(tableName = "punch_remind")
public class RemindInfo implements Parcelable {

    /**
     * How a reminder repeats: every day, or on the week days listed in repeat.
     */
    public enum Looper {
        EVERY_DAY, CUSTOM
    }

    public static final Creator<RemindInfo> CREATOR = new Creator<RemindInfo>() {
        @Override
        public RemindInfo createFromParcel(Parcel in) {
            return new RemindInfo(in);
        }

        @Override
        public RemindInfo[] newArray(int size) {
            return new RemindInfo[size];
        }
    };

    @PrimaryKey(autoGenerate = true)
    public long remindId;
    public String puid;
    public int looperType;
    public long remindTime;
    public long happenTime;
    public int operation;
    public int remindType;
    public String title;
    public String content;
    public int read;
    public int priority;
    public String repeat;
    public int open;

    public RemindInfo() {
    }

    protected RemindInfo(Parcel in) {
        remindId = in.readLong();
        puid = in.readString();
        looperType = in.readInt();
        remindTime = in.readLong();
        happenTime = in.readLong();
        operation = in.readInt();
        remindType = in.readInt();
        title = in.readString();
        content = in.readString();
        read = in.readInt();
        priority = in.readInt();
        repeat = in.readString();
        open = in.readInt();
    }

    public long getRemindId() {
        return remindId;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getLooperType() {
        return looperType;
    }

    public void setLooperType(int looperType) {
        this.looperType = looperType;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match RemindInfo(Parcel).
        dest.writeLong(remindId);
        dest.writeString(puid);
        dest.writeInt(looperType);
        dest.writeLong(remindTime);
        dest.writeLong(happenTime);
        dest.writeInt(operation);
        dest.writeInt(remindType);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(read);
        dest.writeInt(priority);
        dest.writeString(repeat);
        dest.writeInt(open);
    }
}
