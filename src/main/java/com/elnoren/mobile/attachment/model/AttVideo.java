/*
 * Holds one video attachment: title, remote URL, local paths, file size, duration, creation time,
 * server object ids, cover images, dimensions, status and mirror settings, as public fields with
 * accessors. getCoverUrl is the only accessor with logic, falling back from coverUrl to
 * thumbnails_url. Parceling writes twenty-one values in a fixed order that the Parcel constructor
 * reads back in the same order. That order differs from field declaration order, and compressPath
 * is not part of it, so a copy rebuilt from a Parcel has compressPath null.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AttVideo implements Parcelable{


    public String fileTitle;
    public String url;
    public long fileLength;
    public long videoLength;
    public long createTime;
    public String infoJsonStr;
    public String objectId;
    public String objectId2;
    public String resid;
    public String type;
    /**
     * Both cover fields start as empty strings for objects made with the no-arg constructor. The
     * Parcel constructor replaces them with whatever was written, which may be null.
     */
    public String thumbnails_url="";
    public String coverUrl="";
    public int titleEdited;
    public int videoWidth;
    public int videoHeight;
    public String file_path;
    public String videoUri;
    public String compressPath;
    public int status;
    public String fid;
    public int isMirror;
    public String mirrorConfig;


    /**
     * Keeps the empty-string defaults of the two cover fields. Every other reference starts null
     * and every number starts at 0.
     */
    public AttVideo() {
    }

    public String getCompressPath() {
        return compressPath;
    }

    /**
     * TextUtils.isEmpty is true for null or a zero-length string. For example, coverUrl "" with
     * thumbnails_url "t.jpg" returns "t.jpg", while coverUrl "c.jpg" returns "c.jpg" whatever the
     * thumbnail is. When both are empty, thumbnails_url is returned as it is, so the result can be
     * "" or null.
     */
    public String getCoverUrl() {
        if(TextUtils.isEmpty(coverUrl)){
            return thumbnails_url;
        }
        return coverUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFid() {
        return fid;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getInfoJsonStr() {
        return infoJsonStr;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public String getResid() {
        return resid;
    }

    public int getStatus() {
        return status;
    }

    public int getTitleEdited() {
        return titleEdited;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setInfoJsonStr(String infoJsonStr) {
        this.infoJsonStr = infoJsonStr;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitleEdited(int titleEdited) {
        this.titleEdited = titleEdited;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttVideo> CREATOR = new Creator<AttVideo>() {
        @Override
        public AttVideo createFromParcel(Parcel in) {
            return new AttVideo(in);
        }

        @Override
        public AttVideo[] newArray(int size) {
            return new AttVideo[size];
        }
    };

    /**
     * Twenty-one values go out in this order, which the Parcel constructor reads back one for one.
     * compressPath is not among them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileTitle);
        dest.writeString(this.url);
        // videoLength is written before fileLength, the reverse of their declaration order, and
        // the constructor reads them in this same reversed order. Both are longs, so swapping only
        // one side would not fail but would exchange the two values.
        dest.writeLong(this.videoLength);
        dest.writeLong(this.fileLength);
        dest.writeLong(this.createTime);
        dest.writeString(this.infoJsonStr);
        dest.writeString(this.objectId);
        dest.writeString(this.objectId2);
        dest.writeString(this.type);
        dest.writeString(this.thumbnails_url);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.file_path);
        dest.writeString(this.videoUri);
        dest.writeString(this.resid);
        dest.writeInt(this.titleEdited);
        dest.writeInt(this.status);
        dest.writeString(this.fid);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);

    }

    /**
     * Reads in writeToParcel's order. compressPath is never read, so it stays null in the rebuilt
     * object.
     */
    public AttVideo(Parcel in) {
        this.fileTitle = in.readString();
        this.url = in.readString();
        this.videoLength = in.readLong();
        this.fileLength = in.readLong();
        this.createTime = in.readLong();
        this.infoJsonStr = in.readString();
        this.objectId = in.readString();
        this.objectId2 = in.readString();
        this.type = in.readString();
        // Overwrites the empty-string default with the written value, so getCoverUrl's fallback
        // sees whatever the sender held, null included.
        this.thumbnails_url = in.readString();
        this.coverUrl = in.readString();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.file_path = in.readString();
        this.videoUri = in.readString();
        this.resid = in.readString();
        this.titleEdited = in.readInt();
        this.status = in.readInt();
        this.fid = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
    }

}
