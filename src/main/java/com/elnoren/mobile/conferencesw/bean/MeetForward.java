/*
 * Holds a forwarded resource's title, content, url, logo, a showContent int and a cataid string.
 * These move through Parcels as four strings, one int and one more string, in that order. The
 * constructor and writeToParcel must stay in step.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议转发bean
 */
public class MeetForward implements Parcelable {

    public String resTitle;
    public String resContent;
    public String resUrl;
    public String resLogo;
    /**
     * The only int field. It sits fifth in Parcel order, between resLogo and cataid.
     */
    public int showContent;
    public String cataid;

    /**
     * Reads in write order. A shifted string read would put the url into the wrong field without
     * any error.
     */
    public MeetForward(Parcel in) {
        resTitle = in.readString();
        resContent = in.readString();
        resUrl = in.readString();
        resLogo = in.readString();
        showContent = in.readInt();
        cataid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resTitle);
        dest.writeString(resContent);
        dest.writeString(resUrl);
        dest.writeString(resLogo);
        dest.writeInt(showContent);
        dest.writeString(cataid);
    }

    public static final Creator<MeetForward> CREATOR = new Creator<MeetForward>() {
        @Override
        public MeetForward createFromParcel(Parcel source) {
            return new MeetForward(source);
        }

        @Override
        public MeetForward[] newArray(int size) {
            return new MeetForward[size];
        }
    };
}
