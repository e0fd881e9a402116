/*
 * Holds per-unit configuration that mixes int flags, strings and a nested Mirror, and serialises
 * it through a Parcel. writeToParcel and the Parcel constructor walk the same nine fields in the
 * same order. The nested Mirror is handed to its own writeToParcel and CREATOR through
 * writeParcelable and readParcelable.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitConfigInfo implements Parcelable {
    public int imProvider;
    public int unitPrivate;
    public Mirror mirror;
    public int fid;
    public String webCourseUrl;
    public String schoolname;
    public String uname;
    /**
     * Stored as a plain int, and no range or allowed values are checked in this class.
     */
    public int addressbookDataType;
    /**
     * 是否屏蔽学生之间聊天
     */
    public int forbidSendMessageBetweenStu;

    public int getAddressbookDataType() {
        return addressbookDataType;
    }

    public int getFid() {
        return fid;
    }

    public int getForbidSendMessageBetweenStu() {
        return forbidSendMessageBetweenStu;
    }

    public int getImProvider() {
        return imProvider;
    }

    public Mirror getMirror() {
        return mirror;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getUname() {
        return uname;
    }

    public int getUnitPrivate() {
        return unitPrivate;
    }

    public String getWebCourseUrl() {
        return webCourseUrl;
    }

    public void setAddressbookDataType(int addressbookDataType) {
        this.addressbookDataType = addressbookDataType;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setForbidSendMessageBetweenStu(int forbidSendMessageBetweenStu) {
        this.forbidSendMessageBetweenStu = forbidSendMessageBetweenStu;
    }

    public void setImProvider(int imProvider) {
        this.imProvider = imProvider;
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUnitPrivate(int unitPrivate) {
        this.unitPrivate = unitPrivate;
    }

    public void setWebCourseUrl(String webCourseUrl) {
        this.webCourseUrl = webCourseUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match UnitConfigInfo(Parcel) one for one. For instance,
        // the fourth value is fid as an int, followed by three strings.
        dest.writeInt(this.imProvider);
        dest.writeInt(this.unitPrivate);
        // writeParcelable puts the object's class name first, or writes a null marker when mirror
        // is null, and passes flags through to Mirror.writeToParcel.
        dest.writeParcelable(this.mirror, flags);
        dest.writeInt(this.fid);
        dest.writeString(this.webCourseUrl);
        dest.writeString(this.schoolname);
        dest.writeString(this.uname);
        dest.writeInt(this.addressbookDataType);
        dest.writeInt(this.forbidSendMessageBetweenStu);
    }

    public UnitConfigInfo() {
    }

    public UnitConfigInfo(Parcel in) {
        this.imProvider = in.readInt();
        this.unitPrivate = in.readInt();
        // The class loader lets readParcelable resolve the class name written before the Mirror
        // data, and a null mirror comes back as null. This read must stay third to match the write
        // sequence.
        this.mirror = in.readParcelable(Mirror.class.getClassLoader());
        this.fid = in.readInt();
        this.webCourseUrl = in.readString();
        this.schoolname = in.readString();
        this.uname = in.readString();
        this.addressbookDataType = in.readInt();
        this.forbidSendMessageBetweenStu = in.readInt();
    }

    public static final Creator<UnitConfigInfo> CREATOR = new Creator<UnitConfigInfo>() {
        @Override
        public UnitConfigInfo createFromParcel(Parcel source) {
            return new UnitConfigInfo(source);
        }

        @Override
        public UnitConfigInfo[] newArray(int size) {
            return new UnitConfigInfo[size];
        }
    };
}
