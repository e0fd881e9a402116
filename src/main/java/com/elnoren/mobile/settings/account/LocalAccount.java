/*
 * Holds one locally stored account record with ids, cookies, school, display name, avatar and a
 * timestamp. It can be passed between Android components as a Parcelable, shallow-copied with
 * clone, and sorted by timestamp.
 */
package com.elnoren.mobile.settings.account;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalAccount implements Parcelable, Cloneable, Comparable<LocalAccount> {
    public String puid;
    public String fid;
    public String account;
    public String cookies;
    public String switchInfo;
    public String schoolName;
    public String name;
    public String avatar;
    /**
     * The sort key used by compareTo; it is also the last value written to the parcel.
     */
    public long timestamp;


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow field-by-field copy; String is immutable and timestamp is a
        // primitive, so changing a field on one object leaves the other unchanged.
        return super.clone();
    }

    /**
     * Leaves every string null and timestamp at 0.
     */
    public LocalAccount() {
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCookies() {
        return cookies;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSwitchInfo() {
        return switchInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSwitchInfo(String switchInfo) {
        this.switchInfo = switchInfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in LocalAccount(Parcel); moving one field in
        // only one place shifts every value after it into the wrong field.
        dest.writeString(this.puid);
        dest.writeString(this.fid);
        dest.writeString(this.account);
        dest.writeString(this.cookies);
        dest.writeString(this.switchInfo);
        dest.writeString(this.schoolName);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeLong(this.timestamp);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; a null string written with
     * writeString comes back as null.
     */
    public LocalAccount(Parcel in) {
        this.puid = in.readString();
        this.fid = in.readString();
        this.account = in.readString();
        this.cookies = in.readString();
        this.switchInfo = in.readString();
        this.schoolName = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * Android uses this to rebuild single accounts and arrays of accounts from a Parcel.
     */
    public static final Creator<LocalAccount> CREATOR = new Creator<LocalAccount>() {
        @Override
        public LocalAccount createFromParcel(Parcel source) {
            return new LocalAccount(source);
        }

        @Override
        public LocalAccount[] newArray(int size) {
            return new LocalAccount[size];
        }
    };

    @Override
    public int compareTo(LocalAccount o) {
        // Sorts in ascending order: an account with timestamp 100 comes before one with 200.
        // Long.compare avoids the overflow that subtracting two longs could cause, and a null
        // argument throws NullPointerException.
        return Long.compare(timestamp, o.timestamp);
    }
}
