/*
 * Holds one Unit, a UserUnitItem, a DeptDesc, an int type and a list of UserUnitClass entries, and
 * passes them between components as a Parcelable. The CREATOR rebuilds an instance through the
 * Parcel constructor, which must read the fields in exactly the order writeToParcel writes them.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;

import java.util.List;

public class UnitDept implements Parcelable {
    public static final Creator<UnitDept> CREATOR = new Creator<UnitDept>() {
        @Override
        public UnitDept createFromParcel(Parcel in) {
            return new UnitDept(in);
        }

        @Override
        public UnitDept[] newArray(int size) {
            return new UnitDept[size];
        }
    };
    public Unit unit;
    public UserUnitItem userUnit;
    public DeptDesc dept;
    public int type;
    public List<UserUnitClass> clazzList;

    public UnitDept() {
    }

    /**
     * Reads in write order: unit, userUnit, type, dept, then the list. Type sits between the two
     * parcelables, so moving it on one side alone would shift every later read. A null list
     * written by writeTypedList comes back here as null, not as an empty list.
     */
    public UnitDept(Parcel in) {
        unit = in.readParcelable(Unit.class.getClassLoader());
        userUnit = in.readParcelable(UserUnitItem.class.getClassLoader());
        type = in.readInt();
        dept = in.readParcelable(DeptDesc.class.getClassLoader());
        clazzList = in.createTypedArrayList(UserUnitClass.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null parcelable field is written as null and read back as null, so every object field
        // may be absent after a round trip.
        dest.writeParcelable(unit, flags);
        dest.writeParcelable(userUnit, flags);
        dest.writeInt(type);
        dest.writeParcelable(dept, flags);
        dest.writeTypedList(clazzList);
    }


    public List<UserUnitClass> getClazzList() {
        return clazzList;
    }

    public void setClazzList(List<UserUnitClass> clazzList) {
        this.clazzList = clazzList;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public UserUnitItem getUserUnit() {
        return userUnit;
    }

    public void setUserUnit(UserUnitItem userUnit) {
        this.userUnit = userUnit;
    }

    public DeptDesc getDept() {
        return dept;
    }

    public void setDept(DeptDesc dept) {
        this.dept = dept;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
