/*
 * Carries attendance-statistics inputs (a name, a uid, a date as a long, a department ID and an
 * fid) and flattens them into an Android Parcel so they can be passed between components. CREATOR
 * rebuilds an instance through the Parcel constructor, which reads the fields back in the order
 * writeToParcel wrote them.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 考勤统计入参
 */
public class ASBundleParams implements Parcelable {
    public static final String PARAMS = "params";

    public String name;
    public int uid;
    public long date;
    /**
     * ID
     */
    public int departmentID;
    public int fid;

    public ASBundleParams() {
    }

    public long getDate() {
        return date;
    }

    public int getDepartmentID() {
        return departmentID;
    }

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Only setDate and setDepartmentID return this for chaining. The other setters return void, so
     * a chain has to end before any of them is called.
     */
    public ASBundleParams setDate(long date) {
        this.date = date;
        return this;
    }

    public ASBundleParams setDepartmentID(int departmentID) {
        this.departmentID = departmentID;
        return this;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public static final Creator<ASBundleParams> CREATOR = new Creator<ASBundleParams>() {
        @Override
        public ASBundleParams createFromParcel(Parcel in) {
            return new ASBundleParams(in);
        }

        @Override
        public ASBundleParams[] newArray(int size) {
            return new ASBundleParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order date, fid, departmentID, uid, name must match the reads in the Parcel
        // constructor exactly. Parcel stores values without keys, so reordering one side shifts
        // every later value into the wrong field.
        dest.writeLong(date);
        dest.writeInt(fid);
        dest.writeInt(departmentID);
        dest.writeInt(uid);
        dest.writeString(name);
    }

    public ASBundleParams(Parcel in) {
        date = in.readLong();
        fid = in.readInt();
        departmentID = in.readInt();
        uid = in.readInt();
        name = in.readString();
    }
}
