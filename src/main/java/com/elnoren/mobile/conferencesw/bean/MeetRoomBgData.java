/*
 * Pairs one MeetRoomBg as the current background with a list of MeetRoomBg entries. They are
 * parcelled as a nested parcelable followed by a typed list, and the constructor reads them in
 * that order.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 会议背景数据Bean
 */
public class MeetRoomBgData implements Parcelable {

    public MeetRoomBg RoomBgNow;
    public List<MeetRoomBg> RoomBgList;

    public MeetRoomBgData(Parcel in) {
        // Read with MeetRoomBg's class loader. It is null if null was written.
        RoomBgNow = in.readParcelable(MeetRoomBg.class.getClassLoader());
        // Rebuilt through MeetRoomBg.CREATOR. A null list comes back null.
        RoomBgList = in.createTypedArrayList(MeetRoomBg.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(RoomBgNow, flags);
        dest.writeTypedList(RoomBgList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<MeetRoomBgData> CREATOR = new Creator<MeetRoomBgData>() {
        @Override
        public MeetRoomBgData createFromParcel(Parcel source) {
            return new MeetRoomBgData(source);
        }

        @Override
        public MeetRoomBgData[] newArray(int size) {
            return new MeetRoomBgData[size];
        }
    };
}
