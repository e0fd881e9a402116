/*
 * Records a long time value keyed by an integer fid and a string uid, and travels through Parcel
 * in the order fid, uid, time. equals and hashCode use only fid and uid. Two entries with
 * different times therefore count as the same key in a HashSet or HashMap, so a caller can look up
 * or replace the time for one fid/uid pair.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class LastPunchTimeEntity implements Parcelable {

    public static final Creator<LastPunchTimeEntity> CREATOR = new Creator<LastPunchTimeEntity>() {
        @Override
        public LastPunchTimeEntity createFromParcel(Parcel in) {
            return new LastPunchTimeEntity(in);
        }

        @Override
        public LastPunchTimeEntity[] newArray(int size) {
            return new LastPunchTimeEntity[size];
        }
    };

    public int fid;
    public String uid;
    /**
     * Not part of equals or hashCode, so changing it on an entry already stored in a hash-based
     * collection leaves that entry findable.
     */
    public long time;

    /**
     * time starts at 0 until setTime is called.
     */
    public LastPunchTimeEntity(int fid, String uid) {
        this.fid = fid;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        LastPunchTimeEntity other = (LastPunchTimeEntity) obj;
        // The int fid is boxed and compared by value; a null uid on both sides still matches.
        return Objects.equals(this.fid, other.fid) && Objects.equals(this.uid, other.uid);
    }
    public int getFid() {
        return fid;
    }


    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.fid, this.uid);
    }

    public void setFid(int fid) {
        this.fid = fid;
    }


    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeString(this.uid);
        dest.writeLong(this.time);
    }

    public LastPunchTimeEntity(Parcel in) {
        this.fid = in.readInt();
        this.uid = in.readString();
        this.time = in.readLong();
    }
}
