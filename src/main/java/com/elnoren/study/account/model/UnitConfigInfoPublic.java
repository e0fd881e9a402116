/*
 * Carries three of UnitConfigInfo's fields, fid, schoolname and uname, and serves as the element
 * type of AccountPublic's list. It is parcelled with writeToParcel and rebuilt through CREATOR in
 * int, string, string order.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitConfigInfoPublic implements Parcelable {
    public int fid;
    public String schoolname;
    public String uname;

    public int getFid() {
        return fid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getUname() {
        return uname;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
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
        // These are written as int, string, string, and UnitConfigInfoPublic(Parcel) reads them in
        // that order. AccountPublic writes these objects as a typed list without class names, so a
        // mismatch here would also corrupt every later list element.
        dest.writeInt(this.fid);
        dest.writeString(this.schoolname);
        dest.writeString(this.uname);
    }

    public UnitConfigInfoPublic() {
    }

    public UnitConfigInfoPublic(Parcel in) {
        this.fid = in.readInt();
        this.schoolname = in.readString();
        this.uname = in.readString();
    }

    public static final Creator<UnitConfigInfoPublic> CREATOR = new Creator<UnitConfigInfoPublic>() {
        @Override
        public UnitConfigInfoPublic createFromParcel(Parcel source) {
            return new UnitConfigInfoPublic(source);
        }

        @Override
        public UnitConfigInfoPublic[] newArray(int size) {
            return new UnitConfigInfoPublic[size];
        }
    };
}
