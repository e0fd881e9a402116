/*
 * Holds one course's place details (a location string, two online-location strings, a meet code
 * and an int type) and carries them between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must stay in lockstep: the four strings go in the same order, then the
 * int. CREATOR is how the framework rebuilds an instance from a parcel.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseLocation implements Parcelable {
    public String location;
    public String onlineLocation;
    public String onlineLocationNoteCid;
    public String meetCode;
    /**
     * Stays 0 after the no-arg constructor until a setter or a direct field write changes it.
     */
    public int updateLocationType;
    public CourseLocation() {
    }

    public String getLocation() {
        return location;
    }

    public String getMeetCode() {
        return meetCode;
    }

    public String getOnlineLocation() {
        return onlineLocation;
    }

    public String getOnlineLocationNoteCid() {
        return onlineLocationNoteCid;
    }

    public int getUpdateLocationType() {
        return updateLocationType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMeetCode(String meetCode) {
        this.meetCode = meetCode;
    }

    public void setOnlineLocation(String onlineLocation) {
        this.onlineLocation = onlineLocation;
    }

    public void setOnlineLocationNoteCid(String onlineLocationNoteCid) {
        this.onlineLocationNoteCid = onlineLocationNoteCid;
    }

    public void setUpdateLocationType(int updateLocationType) {
        this.updateLocationType = updateLocationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format and must match the Parcel constructor below; swapping two
        // strings here would silently put each value into the other field.
        parcel.writeString(location);
        parcel.writeString(onlineLocation);
        parcel.writeString(onlineLocationNoteCid);
        parcel.writeString(meetCode);
        parcel.writeInt(updateLocationType);
    }

    public static final Parcelable.Creator<CourseLocation> CREATOR = new Parcelable.Creator<CourseLocation>() {

        @Override
        public CourseLocation createFromParcel(Parcel source) {
            return new CourseLocation(source);
        }

        @Override
        public CourseLocation[] newArray(int size) {
            return new CourseLocation[size];
        }

    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a string written as null is
     * read back as null.
     */
    public CourseLocation(Parcel parcel) {
        location = parcel.readString();
        onlineLocation = parcel.readString();
        onlineLocationNoteCid = parcel.readString();
        meetCode = parcel.readString();
        updateLocationType = parcel.readInt();
    }
}
