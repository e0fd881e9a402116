/*
 * Parcelable that pairs a user's uid, uname and code with an optional PunchRecord. The only
 * constructor reads from a Parcel. writeToParcel emits punch, uid, code and uname in the same
 * order that constructor reads them, so the two must change together.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PunchBean implements Parcelable {
    public PunchRecord punch;  //不为空即为异常打卡数据
    /**
     * uid is an int here, while PunchRecord.uid is a String.
     */
    public int uid;
    public int code;
    public String uname;

    public PunchBean(Parcel in) {
        // writeParcelable writes a null punch as a null marker and it comes back as null here, so
        // the non-null test in the field comment still holds across processes.
        this.punch = in.readParcelable(PunchRecord.class.getClassLoader());
        this.uid = in.readInt();
        this.code = in.readInt();
        this.uname = in.readString();
    }

    public int getCode() {
        return code;
    }

    public PunchRecord getPunch() {
        return punch;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPunch(PunchRecord punch) {
        this.punch = punch;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.punch, flags);
        dest.writeInt(this.uid);
        dest.writeInt(this.code);
        dest.writeString(this.uname);
    }

    public static final Creator<PunchBean> CREATOR = new Creator<PunchBean>() {
        @Override
        public PunchBean createFromParcel(Parcel source) {
            return new PunchBean(source);
        }

        @Override
        public PunchBean[] newArray(int size) {
            return new PunchBean[size];
        }
    };
}
