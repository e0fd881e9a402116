/*
 * Holds one tag's name, uuid and an int flag, and moves them through an Android Parcel so a tag
 * can go wherever a Parcelable is accepted.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ListTagInfo implements Parcelable {
    public String name;
    public String uuid;
    public int isActive;

    public ListTagInfo() {
    }

    public String getName() {
        return name;
    }

    /**
     * Returns isActive. getSelected and setSelected read and write the same field as isActive, so
     * the two names are one value.
     */
    public int getSelected() {
        return isActive;
    }

    public String getUuid() {
        return uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(int isActive) {
        this.isActive = isActive;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    /**
     * Sends each incoming Parcel to the Parcel constructor. newArray only allocates an empty array
     * of the requested size.
     */
    public static final Parcelable.Creator<ListTagInfo> CREATOR = new Parcelable.Creator<ListTagInfo>() {
        public ListTagInfo createFromParcel(Parcel in) {
            return new ListTagInfo(in);
        }

        public ListTagInfo[] newArray(int size) {
            return new ListTagInfo[size];
        }
    };

    /**
     * Refills an existing object with the same reads as the Parcel constructor. It must read name,
     * uuid and then isActive, the order writeToParcel writes them, or values land in the wrong
     * fields.
     */
    public void readFromParcel(Parcel source) {
        name = source.readString();
        uuid = source.readString();
        isActive = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uuid);
        dest.writeInt(isActive);
    }

    public ListTagInfo(Parcel source) {
        name = source.readString();
        uuid = source.readString();
        isActive = source.readInt();
    }
}
