package com.elnoren.mobile.login.personalInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A unit (school) bound to the account: its fid and name, the account name (uname) in that unit,
 * and for a deleted unit the id that recovers it.
 */
public class UnitItem implements Parcelable {

    private String fid;
    private String unitname;
    private String uname;
    private int recoverId;

    public UnitItem() {
    }

    protected UnitItem(Parcel in) {
        fid = in.readString();
        unitname = in.readString();
        uname = in.readString();
        recoverId = in.readInt();
    }

    public static final Creator<UnitItem> CREATOR = new Creator<UnitItem>() {
        @Override
        public UnitItem createFromParcel(Parcel in) {
            return new UnitItem(in);
        }

        @Override
        public UnitItem[] newArray(int size) {
            return new UnitItem[size];
        }
    };

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getRecoverId() {
        return recoverId;
    }

    public void setRecoverId(int recoverId) {
        this.recoverId = recoverId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeString(unitname);
        dest.writeString(uname);
        dest.writeInt(recoverId);
    }
}
