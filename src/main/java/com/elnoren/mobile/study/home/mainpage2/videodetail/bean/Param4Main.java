/*
 * A Parcelable holder for two strings, bbsId and labelUuid, with plain getters and setters. It is
 * passed inside ZhiVideoDetailParams.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Param4Main implements Parcelable {
    public static final Creator<Param4Main> CREATOR = new Creator<Param4Main>() {
        @Override
        public Param4Main createFromParcel(Parcel parcel) {
            return new Param4Main(parcel);
        }

        @Override
        public Param4Main[] newArray(int size) {
            return new Param4Main[size];
        }
    };

    public Param4Main() {

    }

    public String bbsId;
    public String labelUuid;

    public String getBbsId() {
        return bbsId;
    }

    public String getLabelUuid() {
        return labelUuid;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.bbsId);
        parcel.writeString(this.labelUuid);
    }

    public Param4Main(Parcel in) {
        this.bbsId = in.readString();
        this.labelUuid = in.readString();
    }
}
