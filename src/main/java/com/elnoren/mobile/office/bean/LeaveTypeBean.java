/*
 * Describes one leave type (ids, department, sort order, a name, counts and the longs inserttime
 * and updatetime) and moves it through Parcel. writeToParcel and the Parcel constructor handle ten
 * fields in one fixed order: the two longs sit at positions four and ten, tname is the only
 * string, and the rest are ints. The two methods must change together. LeaveTypeParams keeps a
 * list of these and builds its list of names from tname.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaveTypeBean implements Parcelable {

    public static final Creator<LeaveTypeBean> CREATOR = new Creator<LeaveTypeBean>() {
        @Override
        public LeaveTypeBean createFromParcel(Parcel in) {
            return new LeaveTypeBean(in);
        }

        @Override
        public LeaveTypeBean[] newArray(int size) {
            return new LeaveTypeBean[size];
        }
    };

    /**
     * There are no setters, so once built the fields change only by direct assignment to these
     * public fields.
     */
    public int calculateType;
    public int deptId;
    public int id;
    public long inserttime;
    public int number;
    public int duration;
    public int sorder;
    public int timeType;
    public String tname;
    public long updatetime;

    public int getCalculateType() {
        return calculateType;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public int getNumber() {
        return number;
    }

    public int getSorder() {
        return sorder;
    }

    public int getTimeType() {
        return timeType;
    }

    public String getTname() {
        return tname;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.calculateType);
        dest.writeInt(this.deptId);
        dest.writeInt(this.id);
        // Written as a long here and read with readLong in the constructor; a width mismatch on
        // one side would misalign every field after it.
        dest.writeLong(this.inserttime);
        dest.writeInt(this.number);
        dest.writeInt(this.duration);
        dest.writeInt(this.sorder);
        dest.writeInt(this.timeType);
        dest.writeString(this.tname);
        dest.writeLong(this.updatetime);
    }

    public LeaveTypeBean() {
    }

    public LeaveTypeBean(Parcel in) {
        this.calculateType = in.readInt();
        this.deptId = in.readInt();
        this.id = in.readInt();
        this.inserttime = in.readLong();
        this.number = in.readInt();
        this.duration = in.readInt();
        this.sorder = in.readInt();
        this.timeType = in.readInt();
        this.tname = in.readString();
        this.updatetime = in.readLong();
    }

}
