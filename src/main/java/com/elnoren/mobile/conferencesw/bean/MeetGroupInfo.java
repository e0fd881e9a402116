/*
 * Describes a group discussion activity with two long ids, a title and a group type. It supports
 * empty construction, full construction and restoring from a Parcel. The Parcel layout is long,
 * string, long, int, and the Parcel constructor reads exactly that sequence.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议分组讨论信息bean
 */
public class MeetGroupInfo implements Parcelable {
    /**
     * Written with writeLong, so ids beyond the int range survive a round trip.
     */
    public long activityId;
    public String activityTitle;
    public long meet_activityId;
    public int activityGroupType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.activityId);
        dest.writeString(this.activityTitle);
        dest.writeLong(this.meet_activityId);
        dest.writeInt(this.activityGroupType);
    }

    /**
     * Leaves both ids and the type at 0 and the title null.
     */
    public MeetGroupInfo() {
    }

    /**
     * The argument order matches the Parcel field order.
     */
    public MeetGroupInfo(long activityId, String activityTitle, long meet_activityId, int activityGroupType) {
        this.activityId = activityId;
        this.activityTitle = activityTitle;
        this.meet_activityId = meet_activityId;
        this.activityGroupType = activityGroupType;
    }

    /**
     * Reads the long, string, long, int sequence that writeToParcel produces.
     */
    public MeetGroupInfo(Parcel in) {
        this.activityId = in.readLong();
        this.activityTitle = in.readString();
        this.meet_activityId = in.readLong();
        this.activityGroupType = in.readInt();
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<MeetGroupInfo> CREATOR = new Parcelable.Creator<MeetGroupInfo>() {
        @Override
        public MeetGroupInfo createFromParcel(Parcel source) {
            return new MeetGroupInfo(source);
        }

        @Override
        public MeetGroupInfo[] newArray(int size) {
            return new MeetGroupInfo[size];
        }
    };
}
