/*
 * Parcelable bundle of settings for an upload: a mode, destination and config strings, folder,
 * share and file identifiers, a type code, a MirrorConfig and an image-compression flag. Callers
 * fill it through setters after the empty constructor, then pass it between Android components. A
 * Parcel holds values by position, not by name, so writeToParcel and the Parcel constructor must
 * keep the same field order. CREATOR rebuilds instances on the receiving side.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.mirror.bean.MirrorConfig;

public class UploadParams implements Parcelable {
    public int mode;
    public String destination;
    public String uploadConfig;
    public String uploadParams;
    public String folderId;
    public String shareId;
    public String fid;
    public int yunPanType;
    public MirrorConfig mirrorConfig;
    /**
     * Stays false until setCompressImage is called.
     */
    public boolean compressImage = false;

    public UploadParams() {

    }

    public String getDestination() {
        return destination;
    }

    public String getFid() {
        return fid;
    }

    public String getFolderId() {
        return folderId;
    }

    public MirrorConfig getMirrorConfig() {
        return mirrorConfig;
    }

    public int getMode() {
        return mode;
    }

    public String getShareId() {
        return shareId;
    }

    public String getUploadConfig() {
        return uploadConfig;
    }

    public String getUploadParams() {
        return uploadParams;
    }

    public int getYunPanType() {
        return yunPanType;
    }

    public boolean isCompressImage() {
        return compressImage;
    }

    public void setCompressImage(boolean compressImage) {
        this.compressImage = compressImage;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setMirrorConfig(MirrorConfig mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setUploadConfig(String uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public void setUploadParams(String uploadParams) {
        this.uploadParams = uploadParams;
    }

    public void setYunPanType(int yunPanType) {
        this.yunPanType = yunPanType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten values in a fixed order. Adding a field means writing it here and reading it at the
        // same position in the Parcel constructor. Otherwise every later value is read into the
        // wrong field.
        dest.writeInt(this.mode);
        dest.writeString(this.destination);
        dest.writeString(this.uploadConfig);
        dest.writeString(this.uploadParams);
        dest.writeString(this.folderId);
        dest.writeString(this.shareId);
        dest.writeString(this.fid);
        dest.writeInt(this.yunPanType);
        // The nested MirrorConfig is written with its class name so the reader can rebuild it; a
        // null config round-trips as null.
        dest.writeParcelable(this.mirrorConfig, flags);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte(this.compressImage ? (byte) 1 : (byte) 0);
    }

    public UploadParams(Parcel in) {
        this.mode = in.readInt();
        this.destination = in.readString();
        this.uploadConfig = in.readString();
        this.uploadParams = in.readString();
        this.folderId = in.readString();
        this.shareId = in.readString();
        this.fid = in.readString();
        this.yunPanType = in.readInt();
        // MirrorConfig's class loader is passed so the nested object's class can be found while
        // unmarshalling.
        this.mirrorConfig = in.readParcelable(MirrorConfig.class.getClassLoader());
        // Any non-zero byte reads back as true.
        this.compressImage = in.readByte() != 0;
    }

    /**
     * The platform uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<UploadParams> CREATOR = new Creator<UploadParams>() {
        @Override
        public UploadParams createFromParcel(Parcel source) {
            return new UploadParams(source);
        }

        @Override
        public UploadParams[] newArray(int size) {
            return new UploadParams[size];
        }
    };
}
