package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a notice folder.
 */
public class AttNoticeFolder implements Parcelable {

    private int fileId;
    private String name;
    private String uuid;

    public AttNoticeFolder() {
    }

    public int getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fileId);
        dest.writeString(this.name);
        dest.writeString(this.uuid);
    }

    protected AttNoticeFolder(Parcel in) {
        this.fileId = in.readInt();
        this.name = in.readString();
        this.uuid = in.readString();
    }

    public static final Creator<AttNoticeFolder> CREATOR = new Creator<AttNoticeFolder>() {
        @Override
        public AttNoticeFolder createFromParcel(Parcel source) {
            return new AttNoticeFolder(source);
        }

        @Override
        public AttNoticeFolder[] newArray(int size) {
            return new AttNoticeFolder[size];
        }
    };
}
