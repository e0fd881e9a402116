/*
 * Carries three string identifiers with getters, setters and Parcel support. An instance can be
 * built empty, from all three values, or from a Parcel. The Parcel constructor reads the strings
 * in the same order writeToParcel writes them (activityId, groupId, puid), so reordering either
 * side breaks round trips.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpMessage implements Parcelable {

    public String activityId;
    public String groupId;
    public String puid;

    public String getActivityId() {
        return activityId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPuid() {
        return puid;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityId);
        dest.writeString(groupId);
        dest.writeString(puid);
    }

    /**
     * Leaves all three fields null until the setters are called.
     */
    public HelpMessage() {
    }

    /**
     * Stores the values as given, with no null or empty checks.
     */
    public HelpMessage(String activityId, String groupId, String puid) {
        this.activityId = activityId;
        this.groupId = groupId;
        this.puid = puid;
    }

    /**
     * Must read in write order. Swapping two reads would silently swap two ids, because all three
     * fields are strings.
     */
    public HelpMessage(Parcel in) {
        this.activityId = in.readString();
        this.groupId = in.readString();
        this.puid = in.readString();
    }

    /**
     * Parcel unmarshalling calls this to rebuild instances through HelpMessage(Parcel).
     */
    public static final Creator<HelpMessage> CREATOR = new Creator<HelpMessage>() {
        @Override
        public HelpMessage createFromParcel(Parcel source) {
            return new HelpMessage(source);
        }

        @Override
        public HelpMessage[] newArray(int size) {
            return new HelpMessage[size];
        }
    };
}
