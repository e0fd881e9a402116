/*
 * Carries a batch of departments plus unit-level data as one Parcelable: a list of
 * ContactsDepartmentInfo, a DeptUnit, a last-update timestamp, a string code and a DeptPh.
 * writeToParcel, the Parcel constructor and readFromParcel all use the same five-step order, and a
 * change must be made in all three.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.to.DeptPh;
import com.gartetor.to.DeptUnit;

import java.util.List;

public class ListContactsDepartmentInfo implements Parcelable{
    public List<ContactsDepartmentInfo> depts;
    public DeptUnit unit;
    public long lastUpdateTime;
    public String mcode;
    public DeptPh ph;

    public List<ContactsDepartmentInfo> getDepts() {
        return depts;
    }

    public void setDepts(List<ContactsDepartmentInfo> depts) {
        this.depts = depts;
    }

    public DeptUnit getUnit() {
        return unit;
    }

    public void setUnit(DeptUnit unit) {
        this.unit = unit;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public DeptPh getPh() {
        return ph;
    }

    public void setPh(DeptPh ph) {
        this.ph = ph;
    }

    public static final Creator<ListContactsDepartmentInfo> CREATOR = new Creator<ListContactsDepartmentInfo>() {
        @Override
        public ListContactsDepartmentInfo createFromParcel(Parcel in) {
            return new ListContactsDepartmentInfo(in);
        }

        @Override
        public ListContactsDepartmentInfo[] newArray(int size) {
            return new ListContactsDepartmentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList flattens each department through its own writeToParcel without class
        // names; a null list is written as a marker and read back as null by createTypedArrayList.
        dest.writeTypedList(this.depts);
        dest.writeParcelable(this.unit, flags);
        dest.writeLong(this.lastUpdateTime);
        dest.writeString(this.mcode);
        dest.writeParcelable(this.ph, flags);
    }

    /**
     * Fills an existing instance with the same reads as the Parcel constructor, replacing all five
     * fields.
     */
    public void readFromParcel(Parcel source) {
        this.depts = source.createTypedArrayList(ContactsDepartmentInfo.CREATOR);
        this.unit = source.readParcelable(DeptUnit.class.getClassLoader());
        this.lastUpdateTime = source.readLong();
        this.mcode = source.readString();
        this.ph = source.readParcelable(DeptPh.class.getClassLoader());
    }

    public ListContactsDepartmentInfo() {
    }

    public ListContactsDepartmentInfo(Parcel in) {
        this.depts = in.createTypedArrayList(ContactsDepartmentInfo.CREATOR);
        // Class loaders of DeptUnit and DeptPh are passed because writeParcelable stored their
        // class names and the reader must load them.
        this.unit = in.readParcelable(DeptUnit.class.getClassLoader());
        this.lastUpdateTime = in.readLong();
        this.mcode = in.readString();
        this.ph = in.readParcelable(DeptPh.class.getClassLoader());
    }
}
