/*
 * Holds recording state for a meeting: meeting id, status, an id string, a recordData string and a
 * nested RecordData object, with Parcel support. The layout is long, int, string, string,
 * parcelable. The reader must follow it exactly.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetRecordData implements Parcelable {

    public long meetId;
    public int status;   //是否已开始录制
    public String idStr; //开始录制获得唯一标示
    /**
     * This string and mRecordData are written separately, and nothing here keeps them consistent.
     */
    public String recordData;
    public RecordData mRecordData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.meetId);
        dest.writeInt(this.status);
        dest.writeString(this.idStr);
        dest.writeString(this.recordData);
        dest.writeParcelable(this.mRecordData, flags);
    }

    public MeetRecordData() {
    }

    public MeetRecordData(Parcel in) {
        this.meetId = in.readLong();
        this.status = in.readInt();
        this.idStr = in.readString();
        this.recordData = in.readString();
        // Uses RecordData's class loader so the nested parcelable can be instantiated. It is null
        // if null was written.
        this.mRecordData = in.readParcelable(RecordData.class.getClassLoader());
    }

    public static final Parcelable.Creator<MeetRecordData> CREATOR = new Parcelable.Creator<MeetRecordData>() {
        @Override
        public MeetRecordData createFromParcel(Parcel source) {
            return new MeetRecordData(source);
        }

        @Override
        public MeetRecordData[] newArray(int size) {
            return new MeetRecordData[size];
        }
    };
}
