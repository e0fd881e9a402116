package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a red packet.
 */
public class AttRedPacket implements Parcelable {

    private String id;
    private String title;

    public AttRedPacket() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
    }

    protected AttRedPacket(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
    }

    public static final Creator<AttRedPacket> CREATOR = new Creator<AttRedPacket>() {
        @Override
        public AttRedPacket createFromParcel(Parcel source) {
            return new AttRedPacket(source);
        }

        @Override
        public AttRedPacket[] newArray(int size) {
            return new AttRedPacket[size];
        }
    };
}
