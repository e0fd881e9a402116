package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud-disk image behind a viewer entry: the viewer loads its URL by resource and object id
 * when needLoadUrl is 1.
 */
public class ImageObject implements Parcelable {

    private int needLoadUrl;
    private String previewName;
    private String objectId;
    private String resId;
    private String fid;
    private int isMirror;

    public ImageObject() {
    }

    public int getNeedLoadUrl() {
        return needLoadUrl;
    }

    public void setNeedLoadUrl(int needLoadUrl) {
        this.needLoadUrl = needLoadUrl;
    }

    public String getPreviewName() {
        return previewName;
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.needLoadUrl);
        dest.writeString(this.previewName);
        dest.writeString(this.objectId);
        dest.writeString(this.resId);
        dest.writeString(this.fid);
        dest.writeInt(this.isMirror);
    }

    protected ImageObject(Parcel in) {
        this.needLoadUrl = in.readInt();
        this.previewName = in.readString();
        this.objectId = in.readString();
        this.resId = in.readString();
        this.fid = in.readString();
        this.isMirror = in.readInt();
    }

    public static final Creator<ImageObject> CREATOR = new Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel source) {
            return new ImageObject(source);
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
}
