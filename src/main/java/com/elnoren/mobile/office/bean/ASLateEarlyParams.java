/*
 * Holds one late-arrival or early-departure entry for a user: organisation, time, user id and
 * nickname, entry hour and minute, and a count. writeToParcel flattens the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ASLateEarlyParams implements Parcelable {
    public boolean lateEntry; //值为true表示迟到，值为false表示早退
    public boolean dailyEntry; //代表为了标识当天
    public int orgId;
    public long time; //时间
    public String uid; //用户id
    public String uName;//用户昵称
    public int hour; //进入小时
    public int min; //进入分钟
    public int count;

    /**
     * Leaves every field at its Java default (false, 0 or null) until the setters fill it.
     */
    public ASLateEarlyParams() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getOrgId() {
        return orgId;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getuName() {
        return uName;
    }

    public boolean isDailyEntry() {
        return dailyEntry;
    }

    public boolean isLateEntry() {
        return lateEntry;
    }

    public void setDailyEntry(boolean dailyEntry) {
        this.dailyEntry = dailyEntry;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setLateEntry(boolean lateEntry) {
        this.lateEntry = lateEntry;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public static final Creator<ASLateEarlyParams> CREATOR = new Creator<ASLateEarlyParams>() {
        @Override
        public ASLateEarlyParams createFromParcel(Parcel in) {
            return new ASLateEarlyParams(in);
        }

        @Override
        public ASLateEarlyParams[] newArray(int size) {
            return new ASLateEarlyParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag goes out as one byte, 1 for true and 0 for false. The write order (lateEntry,
        // time, orgId, dailyEntry, uid, uName, hour, min, count) differs from the field
        // declaration order, and it is the contract the Parcel constructor must follow.
        dest.writeByte((byte) (lateEntry ? 1 : 0));
        dest.writeLong(time);
        dest.writeInt(orgId);
        dest.writeByte((byte) (dailyEntry ? 1 : 0));
        dest.writeString(uid);
        dest.writeString(uName);
        dest.writeInt(hour);
        dest.writeInt(min);
        dest.writeInt(count);
    }

    public ASLateEarlyParams(Parcel in) {
        // Any non-zero byte reads back as true, so a flag written as 1 is restored as true. Each
        // read here has to stay at the same position as its write.
        lateEntry = in.readByte() != 0;
        time = in.readLong();
        orgId = in.readInt();
        dailyEntry = in.readByte() != 0;
        uid = in.readString();
        uName = in.readString();
        hour = in.readInt();
        min = in.readInt();
        count = in.readInt();
    }
}
