/*
 * Holds a numeric id, a name, a bbsid string and a link flag, and carries them across Android
 * Parcels. writeToParcel and the Parcel constructor use the same field order (int, string, string,
 * int), and CREATOR calls that constructor when a Parcel is unmarshalled.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Circle4ReplyMe implements Parcelable {
    public int cId;
    public String cName;
    public String bbsid;
    /**
     * Starts at -1 only for objects built with the no-argument constructor; the Parcel constructor
     * overwrites it with whatever was written.
     */
    public int showCircleLink = -1;

    public String getBbsid() {
        return bbsid;
    }

    public int getShowCircleLink() {
        return showCircleLink;
    }

    public int getcId() {
        return cId;
    }

    public String getcName() {
        return cName;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setShowCircleLink(int showCircleLink) {
        this.showCircleLink = showCircleLink;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cId);
        dest.writeString(cName);
        dest.writeString(bbsid);
        dest.writeInt(showCircleLink);
    }

    public static final Creator<Circle4ReplyMe> CREATOR = new Creator<Circle4ReplyMe>() {
        @Override
        public Circle4ReplyMe createFromParcel(Parcel in) {
            return new Circle4ReplyMe(in);
        }

        @Override
        public Circle4ReplyMe[] newArray(int size) {
            return new Circle4ReplyMe[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, so changing either side alone shifts every
     * later read into the wrong field.
     */
    public Circle4ReplyMe(Parcel in) {
        cId = in.readInt();
        cName = in.readString();
        bbsid = in.readString();
        showCircleLink = in.readInt();
    }

    public Circle4ReplyMe() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
