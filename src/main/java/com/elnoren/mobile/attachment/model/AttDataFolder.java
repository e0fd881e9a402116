package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttGroup;

/**
 * Attachment card of a course data folder, with the group it was shared in.
 */
public class AttDataFolder implements Parcelable {

    private long folderId;
    private String folderName;
    private int folderType;
    private long parentFid;
    private int shareType;
    private AttGroup groupInfo;

    public AttDataFolder() {
    }

    public long getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getFolderType() {
        return folderType;
    }

    public long getParentFid() {
        return parentFid;
    }

    public int getShareType() {
        return shareType;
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
        dest.writeLong(this.folderId);
        dest.writeString(this.folderName);
        dest.writeInt(this.folderType);
        dest.writeLong(this.parentFid);
        dest.writeInt(this.shareType);
        dest.writeParcelable(this.groupInfo, flags);
    }

    protected AttDataFolder(Parcel in) {
        this.folderId = in.readLong();
        this.folderName = in.readString();
        this.folderType = in.readInt();
        this.parentFid = in.readLong();
        this.shareType = in.readInt();
        this.groupInfo = in.readParcelable(AttGroup.class.getClassLoader());
    }

    public static final Creator<AttDataFolder> CREATOR = new Creator<AttDataFolder>() {
        @Override
        public AttDataFolder createFromParcel(Parcel source) {
            return new AttDataFolder(source);
        }

        @Override
        public AttDataFolder[] newArray(int size) {
            return new AttDataFolder[size];
        }
    };
}
