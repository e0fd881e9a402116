/*
 * Carries the identifiers and status of one recording and lets MeetingBean embed it in its own
 * Parcel. The constructor and writeToParcel list the same six fields in the same order, with five
 * strings around one int. Changing one side alone would misread everything after it.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordData implements Parcelable {
    /**
     * 录制资源id
     */
    public String resourceId;

    public String recordPuid;

    public String sid;

    public String localPathPrefix;

    /**
     * This is the only int in the record. It is parceled fifth, between localPathPrefix and
     * recoding_id.
     */
    public int recordStatus;

    public String recoding_id;

    public RecordData(Parcel in) {
        resourceId = in.readString();
        recordPuid = in.readString();
        sid = in.readString();
        localPathPrefix = in.readString();
        recordStatus = in.readInt();
        recoding_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
        dest.writeString(recordPuid);
        dest.writeString(sid);
        dest.writeString(localPathPrefix);
        dest.writeInt(recordStatus);
        dest.writeString(recoding_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordData> CREATOR = new Creator<RecordData>() {
        @Override
        public RecordData createFromParcel(Parcel in) {
            return new RecordData(in);
        }

        @Override
        public RecordData[] newArray(int size) {
            return new RecordData[size];
        }
    };
}
