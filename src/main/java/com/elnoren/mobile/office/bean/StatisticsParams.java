package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a statistics detail screen shows: its title, the statistic type, the day or month (time),
 * the department (orgId) and, for one user, the user's id, name and counts.
 */
public class StatisticsParams implements Parcelable {
    private String title;
    private int type;
    private long time;
    private int orgId;
    private int userCount;
    private int number;
    private int uid;
    private String name;
    private int duration;

    public StatisticsParams() {
    }

    protected StatisticsParams(Parcel in) {
        title = in.readString();
        type = in.readInt();
        time = in.readLong();
        orgId = in.readInt();
        userCount = in.readInt();
        number = in.readInt();
        uid = in.readInt();
        name = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeLong(time);
        dest.writeInt(orgId);
        dest.writeInt(userCount);
        dest.writeInt(number);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatisticsParams> CREATOR = new Creator<StatisticsParams>() {
        @Override
        public StatisticsParams createFromParcel(Parcel in) {
            return new StatisticsParams(in);
        }

        @Override
        public StatisticsParams[] newArray(int size) {
            return new StatisticsParams[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
