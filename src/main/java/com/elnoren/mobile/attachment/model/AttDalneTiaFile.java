package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a cloud-disk file.
 */
public class AttDalneTiaFile implements Parcelable {

    private String name;
    private String fileId;
    private String resid;
    private String size;
    private String suffix;
    private String fid;
    private int isMirror;
    private String thumbnail;
    private String mirrorConfig;
    private String objectId;
    private String extinfo;
    private String puid;
    private String crc;
    private long duration;
    private String author;
    private String uid;
    private String parentPath;
    private boolean isfile;
    private boolean file;
    private String downPath;
    private String preview;
    private String fileSize;
    private String modtime;

    public AttDalneTiaFile() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public boolean getIsfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public boolean isfile() {
        return file;
    }

    public void setfile(boolean file) {
        this.file = file;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getModtime() {
        return modtime;
    }

    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.fileId);
        dest.writeString(this.resid);
        dest.writeString(this.size);
        dest.writeString(this.suffix);
        dest.writeString(this.fid);
        dest.writeInt(this.isMirror);
        dest.writeString(this.thumbnail);
        dest.writeString(this.mirrorConfig);
        dest.writeString(this.objectId);
        dest.writeString(this.extinfo);
        dest.writeString(this.puid);
        dest.writeString(this.crc);
        dest.writeLong(this.duration);
        dest.writeString(this.author);
        dest.writeString(this.uid);
        dest.writeString(this.parentPath);
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.file ? (byte) 1 : (byte) 0);
        dest.writeString(this.downPath);
        dest.writeString(this.preview);
        dest.writeString(this.fileSize);
        dest.writeString(this.modtime);
    }

    protected AttDalneTiaFile(Parcel in) {
        this.name = in.readString();
        this.fileId = in.readString();
        this.resid = in.readString();
        this.size = in.readString();
        this.suffix = in.readString();
        this.fid = in.readString();
        this.isMirror = in.readInt();
        this.thumbnail = in.readString();
        this.mirrorConfig = in.readString();
        this.objectId = in.readString();
        this.extinfo = in.readString();
        this.puid = in.readString();
        this.crc = in.readString();
        this.duration = in.readLong();
        this.author = in.readString();
        this.uid = in.readString();
        this.parentPath = in.readString();
        this.isfile = in.readByte() != 0;
        this.file = in.readByte() != 0;
        this.downPath = in.readString();
        this.preview = in.readString();
        this.fileSize = in.readString();
        this.modtime = in.readString();
    }

    public static final Creator<AttDalneTiaFile> CREATOR = new Creator<AttDalneTiaFile>() {
        @Override
        public AttDalneTiaFile createFromParcel(Parcel source) {
            return new AttDalneTiaFile(source);
        }

        @Override
        public AttDalneTiaFile[] newArray(int size) {
            return new AttDalneTiaFile[size];
        }
    };
}
