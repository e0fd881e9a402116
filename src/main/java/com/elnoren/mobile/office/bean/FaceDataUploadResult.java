/*
 * Holds two int status values, a message and an object id, and moves them through a Parcel. The
 * constructor reads status, uploadStatus, msg and objectId in the same order writeToParcel writes
 * them.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传人脸信息
 */
public class FaceDataUploadResult implements Parcelable {
    /**
     * status and uploadStatus are separate ints, written in that order ahead of the two strings.
     */
    public int status;
    public int uploadStatus;
    public String msg;
    public String objectId;

    /**
     * Leaves both ints at zero and both strings null until setters or field writes fill them.
     */
    public FaceDataUploadResult() {
    }

    public FaceDataUploadResult(Parcel in) {
        status = in.readInt();
        uploadStatus = in.readInt();
        msg = in.readString();
        objectId = in.readString();
    }

    public static final Creator<FaceDataUploadResult> CREATOR = new Creator<FaceDataUploadResult>() {
        @Override
        public FaceDataUploadResult createFromParcel(Parcel in) {
            return new FaceDataUploadResult(in);
        }

        @Override
        public FaceDataUploadResult[] newArray(int size) {
            return new FaceDataUploadResult[size];
        }
    };

    public String getMsg() {
        return msg;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getStatus() {
        return status;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(uploadStatus);
        dest.writeString(msg);
        // objectId goes last and the Parcel constructor reads it last; a null string is written
        // and read back as null.
        dest.writeString(objectId);
    }
}
