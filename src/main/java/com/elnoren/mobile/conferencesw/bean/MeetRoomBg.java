/*
 * One background entry (id, option, url), parcelled as string, int, string. MeetExtend and
 * MeetRoomBgData build lists of it through CREATOR.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetRoomBg implements Parcelable {

    public String id;
    /**
     * A raw int with no range enforced here.
     */
    public int option;
    public String url;

    /**
     * Read order mirrors writeToParcel.
     */
    public MeetRoomBg(Parcel in) {
        id = in.readString();
        option = in.readInt();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(option);
        dest.writeString(url);
    }

    public static final Creator<MeetRoomBg> CREATOR = new Creator<MeetRoomBg>() {
        @Override
        public MeetRoomBg createFromParcel(Parcel source) {
            return new MeetRoomBg(source);
        }

        @Override
        public MeetRoomBg[] newArray(int size) {
            return new MeetRoomBg[size];
        }
    };
}
