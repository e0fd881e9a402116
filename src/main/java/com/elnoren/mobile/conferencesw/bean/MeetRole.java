package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 在线课堂角色
 * The roles of the lesson room; value is the role code the server sends and the member lists
 * sort by (lower first). It goes into a Parcel as its ordinal (LessonMember); the constant
 * CREATOR takes the name a Parcelable.Creator would have, so no members are read back from one.
 */
public enum MeetRole implements Parcelable {
    CREATOR(1),
    TEACHER(2),
    ASSISTANT(3),
    ASS_SPECTATOR(4),
    STUDENT(5),
    SPECTATOR(6);

    public final int value;

    MeetRole(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
