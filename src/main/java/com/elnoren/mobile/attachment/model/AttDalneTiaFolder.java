package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a cloud-disk folder. Its fields carry the cloud file JSON names, so the card
 * converts to a DalneTiaFile1 through JSON.
 */
public class AttDalneTiaFolder implements Parcelable {

    private String name;
    private String resid;
    private String puid;
    private String fid;
    private String parentPath;
    private String uploadDate;
    private boolean isfile;
    private int isMirror;
    private String mirrorConfig;

    public AttDalneTiaFolder() {
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.resid);
        dest.writeString(this.puid);
        dest.writeString(this.fid);
        dest.writeString(this.parentPath);
        dest.writeString(this.uploadDate);
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);
    }

    protected AttDalneTiaFolder(Parcel in) {
        this.name = in.readString();
        this.resid = in.readString();
        this.puid = in.readString();
        this.fid = in.readString();
        this.parentPath = in.readString();
        this.uploadDate = in.readString();
        this.isfile = in.readByte() != 0;
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
    }

    public static final Creator<AttDalneTiaFolder> CREATOR = new Creator<AttDalneTiaFolder>() {
        @Override
        public AttDalneTiaFolder createFromParcel(Parcel source) {
            return new AttDalneTiaFolder(source);
        }

        @Override
        public AttDalneTiaFolder[] newArray(int size) {
            return new AttDalneTiaFolder[size];
        }
    };
}
