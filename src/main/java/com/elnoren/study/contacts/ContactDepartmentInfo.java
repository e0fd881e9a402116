/*
 * Bundles a ContactsDepartmentInfo list, a DeptUnit and the paging and sync values offsetValue,
 * mcode, lastPage, pageSize, lastUpdateTime and lastValue, so they can travel as a Parcelable.
 * writeToParcel and the Parcel constructor mirror each other field by field: first the typed list,
 * then the unit, then the scalars in a fixed order. lastValue has a getter and setter but is not
 * written to the parcel, so it reads back as 0 after a round trip.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.to.DeptUnit;

import java.util.List;

public class ContactDepartmentInfo implements Parcelable {
    public List<ContactsDepartmentInfo> depts;
    public DeptUnit unit;
    public long offsetValue;
    public String mcode;
    public int lastPage;
    public int pageSize;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long lastUpdateTime;

    public long getLastValue() {
        return lastValue;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public long lastValue;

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

    public long getOffsetValue() {
        return offsetValue;
    }

    public void setOffsetValue(long offsetValue) {
        this.offsetValue = offsetValue;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores the size and then each element. A null list is written as a
        // negative size, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.depts);
        // writeParcelable records the unit's class name, and readParcelable resolves it with
        // DeptUnit's class loader. A null unit reads back as null.
        dest.writeParcelable(this.unit, flags);
        dest.writeLong(this.offsetValue);
        dest.writeString(this.mcode);
        dest.writeInt(this.lastPage);
        dest.writeInt(this.pageSize);
        // The order must match the constructor: list, unit, offsetValue, mcode, lastPage,
        // pageSize, lastUpdateTime. One misplaced field shifts every value read after it.
        dest.writeLong(this.lastUpdateTime);
    }

    public ContactDepartmentInfo(Parcel in) {
        // Elements are rebuilt through the ContactsDepartmentInfo creator, which pairs with
        // writeTypedList on the write side.
        this.depts = in.createTypedArrayList(ContactsDepartmentInfo.CREATOR);
        this.unit = in.readParcelable(DeptUnit.class.getClassLoader());
        this.offsetValue = in.readLong();
        this.mcode = in.readString();
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        this.lastUpdateTime = in.readLong();
    }

    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the same field order as
     * writeToParcel.
     */
    public static final Parcelable.Creator<ContactDepartmentInfo> CREATOR = new Parcelable.Creator<ContactDepartmentInfo>() {
        @Override
        public ContactDepartmentInfo createFromParcel(Parcel source) {
            return new ContactDepartmentInfo(source);
        }

        @Override
        public ContactDepartmentInfo[] newArray(int size) {
            return new ContactDepartmentInfo[size];
        }
    };
}
