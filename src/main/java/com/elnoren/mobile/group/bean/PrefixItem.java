package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A prefix shown before a topic's text (JSON "prefix"). A prefix of type 1 names the folder the
 * topic lies in; its folder name becomes a link that opens that folder.
 */
public class PrefixItem implements Parcelable {

    private int prefixType;
    private PrefixFolder prefixFolder;

    public PrefixItem() {
    }

    public int getPrefixType() {
        return prefixType;
    }

    public void setPrefixType(int prefixType) {
        this.prefixType = prefixType;
    }

    public PrefixFolder getPrefixFolder() {
        return prefixFolder;
    }

    public void setPrefixFolder(PrefixFolder prefixFolder) {
        this.prefixFolder = prefixFolder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.prefixType);
        dest.writeParcelable(this.prefixFolder, flags);
    }

    protected PrefixItem(Parcel in) {
        this.prefixType = in.readInt();
        this.prefixFolder = in.readParcelable(PrefixFolder.class.getClassLoader());
    }

    public static final Creator<PrefixItem> CREATOR = new Creator<PrefixItem>() {
        @Override
        public PrefixItem createFromParcel(Parcel source) {
            return new PrefixItem(source);
        }

        @Override
        public PrefixItem[] newArray(int size) {
            return new PrefixItem[size];
        }
    };

    /**
     * The folder of a type-1 prefix: the group (circle) it belongs to, its id and its name.
     */
    public static class PrefixFolder implements Parcelable {

        public String circleId;
        public long folderId;
        public String folderName;

        public PrefixFolder() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.circleId);
            dest.writeLong(this.folderId);
            dest.writeString(this.folderName);
        }

        protected PrefixFolder(Parcel in) {
            this.circleId = in.readString();
            this.folderId = in.readLong();
            this.folderName = in.readString();
        }

        public static final Creator<PrefixFolder> CREATOR = new Creator<PrefixFolder>() {
            @Override
            public PrefixFolder createFromParcel(Parcel source) {
                return new PrefixFolder(source);
            }

            @Override
            public PrefixFolder[] newArray(int size) {
                return new PrefixFolder[size];
            }
        };
    }
}
