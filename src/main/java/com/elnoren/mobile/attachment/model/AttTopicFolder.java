package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttGroup;

/**
 * Attachment card of a topic folder of a group.
 */
public class AttTopicFolder implements Parcelable {

    private String folder_uuid;
    private int circleId;
    private String name;
    private AttGroup groupInfo;

    public AttTopicFolder() {
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public int getCircleId() {
        return circleId;
    }

    public String getName() {
        return name;
    }

    public AttGroup getGroupInfo() {
        return groupInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.folder_uuid);
        dest.writeInt(this.circleId);
        dest.writeString(this.name);
        dest.writeParcelable(this.groupInfo, flags);
    }

    protected AttTopicFolder(Parcel in) {
        this.folder_uuid = in.readString();
        this.circleId = in.readInt();
        this.name = in.readString();
        this.groupInfo = in.readParcelable(AttGroup.class.getClassLoader());
    }

    public static final Creator<AttTopicFolder> CREATOR = new Creator<AttTopicFolder>() {
        @Override
        public AttTopicFolder createFromParcel(Parcel source) {
            return new AttTopicFolder(source);
        }

        @Override
        public AttTopicFolder[] newArray(int size) {
            return new AttTopicFolder[size];
        }
    };
}
