/*
 * Holds a message string and three flags and carries them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must agree on field order, and CREATOR is
 * the hook the platform calls to rebuild instances and arrays from a Parcel.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseUserRoles implements Parcelable {
    public String msg;
    public boolean status;
    public boolean targetUid;
    public boolean curUid;

    public String getMsg() {
        return msg;
    }

    public boolean isCurUid() {
        return curUid;
    }

    public boolean isStatus() {
        return status;
    }

    public boolean isTargetUid() {
        return targetUid;
    }

    public void setCurUid(boolean curUid) {
        this.curUid = curUid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTargetUid(boolean targetUid) {
        this.targetUid = targetUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as status, msg, curUid, targetUid, which is not their declaration
        // order. The Parcel constructor reads them back in exactly this sequence, so reordering
        // one side without the other shifts every later field. Each boolean takes one byte: 1 for
        // true, 0 for false.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeString(this.msg);
        dest.writeByte(this.curUid ? (byte) 1 : (byte) 0);
        dest.writeByte(this.targetUid ? (byte) 1 : (byte) 0);
    }

    public CourseUserRoles() {
    }

    public CourseUserRoles(Parcel in) {
        // Any nonzero byte reads as true, which matches the 1/0 encoding written by writeToParcel.
        this.status = in.readByte() != 0;
        this.msg = in.readString();
        this.curUid = in.readByte() != 0;
        this.targetUid = in.readByte() != 0;
    }

    public static final Creator<CourseUserRoles> CREATOR = new Creator<CourseUserRoles>() {
        @Override
        public CourseUserRoles createFromParcel(Parcel source) {
            return new CourseUserRoles(source);
        }

        @Override
        public CourseUserRoles[] newArray(int size) {
            return new CourseUserRoles[size];
        }
    };
}
