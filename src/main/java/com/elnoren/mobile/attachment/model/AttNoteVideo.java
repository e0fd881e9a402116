package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a video in a note: the cloud object, its cover and the JSON of the source
 * attachment.
 */
public class AttNoteVideo implements Parcelable {

    private String fileTitle;
    private String type;
    private String fileLength;
    private String coverUrl;
    private String resid;
    private String objectId2;
    private String file_path;
    private String subObjectJsonString;
    private int videoLength;
    private int videoWidth;
    private int videoHeight;

    public AttNoteVideo() {
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileLength(String fileLength) {
        this.fileLength = fileLength;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getSubObjectJsonString() {
        return subObjectJsonString;
    }

    public void setSubObjectJsonString(String subObjectJsonString) {
        this.subObjectJsonString = subObjectJsonString;
    }

    /**
     * The video's length in milliseconds and its frame size, as the player reports them.
     */
    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileTitle);
        dest.writeString(this.type);
        dest.writeString(this.fileLength);
        dest.writeString(this.coverUrl);
        dest.writeString(this.resid);
        dest.writeString(this.objectId2);
        dest.writeString(this.file_path);
        dest.writeString(this.subObjectJsonString);
        dest.writeInt(this.videoLength);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
    }

    protected AttNoteVideo(Parcel in) {
        this.fileTitle = in.readString();
        this.type = in.readString();
        this.fileLength = in.readString();
        this.coverUrl = in.readString();
        this.resid = in.readString();
        this.objectId2 = in.readString();
        this.file_path = in.readString();
        this.subObjectJsonString = in.readString();
        this.videoLength = in.readInt();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
    }

    public static final Creator<AttNoteVideo> CREATOR = new Creator<AttNoteVideo>() {
        @Override
        public AttNoteVideo createFromParcel(Parcel source) {
            return new AttNoteVideo(source);
        }

        @Override
        public AttNoteVideo[] newArray(int size) {
            return new AttNoteVideo[size];
        }
    };
}
