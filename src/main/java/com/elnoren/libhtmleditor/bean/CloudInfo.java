/*
 * Parcelable holder for a cloud file's descriptive fields, written to and read from a Parcel one
 * field at a time in one fixed order.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudInfo implements Parcelable {
    public String name = "";
    public String size = "";
    public String objectid = "";
    public String filetype;
    public String restypevalue;
    public String filePath;
    public String fid;
    public int isMirror;
    public String mirrorConfig;

    /**
     * Android looks up this static CREATOR when rebuilding instances from a Parcel.
     */
    public static final Creator<CloudInfo> CREATOR = new Creator<CloudInfo>() {
        @Override
        public CloudInfo createFromParcel(Parcel in) {
            return new CloudInfo(in);
        }

        @Override
        public CloudInfo[] newArray(int size) {
            return new CloudInfo[size];
        }
    };

    /**
     * Leaves name, size and objectid as empty strings, the other strings null, and isMirror at 0.
     */
    public CloudInfo() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly; adding a field at different
        // positions in the two would make every later field read shifted data.
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(objectid);
        dest.writeString(filetype);
        dest.writeString(restypevalue);
        dest.writeString(filePath);
        dest.writeString(fid);
        dest.writeInt(isMirror);
        dest.writeString(mirrorConfig);
    }

    public CloudInfo(Parcel in) {
        // A null that was written is read back as null, so name, size or objectid can be null here
        // despite their empty-string defaults.
        name = in.readString();
        size = in.readString();
        objectid = in.readString();
        filetype = in.readString();
        restypevalue = in.readString();
        filePath = in.readString();
        fid = in.readString();
        isMirror = in.readInt();
        mirrorConfig = in.readString();
    }
}
