/*
 * Holds two PunchRecord lists, the user's own records and everyone's records for the day, along
 * with a manager flag, a display status and a punch time string. Parceling writes the two lists
 * first with writeTypedList and rebuilds them with PunchRecord.CREATOR, then writes the flag, the
 * string and the status, so PunchRecord's own layout makes up most of the stream.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PunchRecordListBean implements Parcelable {
    public String punchTimeStr;
    public List<PunchRecord> clockinList;//我的打卡记录
    public List<PunchRecord> punchList;//所有人当天的打卡记录
    public boolean isManager; //是否是系统管理员
    public int punchShowStatus; //打卡状态

    public PunchRecordListBean() {
    }

    public List<PunchRecord> getClockinList() {
        return clockinList;
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
    }

    public void setPunchTimeStr(String punchTimeStr) {
        this.punchTimeStr = punchTimeStr;
    }

    public void setClockinList(List<PunchRecord> clockinList) {
        this.clockinList = clockinList;
    }

    public List<PunchRecord> getPunchList() {
        return punchList;
    }

    public void setPunchList(List<PunchRecord> punchList) {
        this.punchList = punchList;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public int getPunchShowStatus() {
        return punchShowStatus;
    }

    public void setPunchShowStatus(int punchShowStatus) {
        this.punchShowStatus = punchShowStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList marks a null list distinctly, and createTypedArrayList then returns null
        // rather than an empty list, so a null list stays null after unparceling.
        dest.writeTypedList(this.clockinList);
        dest.writeTypedList(this.punchList);
        // isManager travels as a single byte, 1 for true.
        dest.writeByte(this.isManager ? (byte) 1 : (byte) 0);
        dest.writeString(this.punchTimeStr);
        dest.writeInt(this.punchShowStatus);
    }

    public PunchRecordListBean(Parcel in) {
        // Reads in write order: clockinList, punchList, isManager, punchTimeStr, punchShowStatus.
        // This differs from the declaration order, which starts with punchTimeStr.
        this.clockinList = in.createTypedArrayList(PunchRecord.CREATOR);
        this.punchList = in.createTypedArrayList(PunchRecord.CREATOR);
        this.isManager = in.readByte() != 0;
        this.punchTimeStr = in.readString();
        this.punchShowStatus = in.readInt();
    }

    public static final Creator<PunchRecordListBean> CREATOR = new Creator<PunchRecordListBean>() {
        @Override
        public PunchRecordListBean createFromParcel(Parcel source) {
            return new PunchRecordListBean(source);
        }

        @Override
        public PunchRecordListBean[] newArray(int size) {
            return new PunchRecordListBean[size];
        }
    };
}
