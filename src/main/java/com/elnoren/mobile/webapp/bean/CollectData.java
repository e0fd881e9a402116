/*
 * Holds the record of one captured picture: how it was captured, its local file path, upload,
 * collect and recognize status, a server object id, timestamps, a similarity score and a config
 * string. The class can be passed between Android components as a Parcel. writeToParcel and the
 * Parcel constructor must stay in step field by field, and the CREATOR routes unparcelling through
 * that constructor.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 采集数据
 */

public class CollectData implements Parcelable {
    /**
     * Nothing in this class ties the enum to the int captureType field, so code that writes
     * captureType and code that reads it must agree on the mapping themselves.
     */
    public enum CaptureType {
        SCREEN_SHOT, FRONT_CAMERA, BACK_CAMERA
    }
    public int captureType;
    public String localPath;
    public int uploadStatus;
    public int collectStatus;
    public String objectId;
    public long picCollectTime;
    public long completeTime;
    public int recognizeStatus;
    /**
     * The -1 default holds only for objects built with the no-argument constructor, because the
     * Parcel constructor overwrites it with whatever value was written.
     */
    public int similarity = -1;
    public String funconfig;
    /**
     * transient keeps this field and collectStatusCode out of Java serialization and out of Gson's
     * default output, but writeToParcel still writes both, so they survive a Parcel round trip.
     */
    public transient int uploadFailCount;
    /**
     * The default of 1 applies only to the no-argument constructor; an unparcelled copy takes the
     * written value instead.
     */
    public transient int collectStatusCode = 1;
    public CollectData() {

    }

    public int getCaptureType() {
        return captureType;
    }

    public int getCollectStatus() {
        return collectStatus;
    }

    public int getCollectStatusCode() {
        return collectStatusCode;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public String getFunconfig() {
        return funconfig;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getObjectId() {
        return objectId;
    }

    public long getPicCollectTime() {
        return picCollectTime;
    }

    public int getRecognizeStatus() {
        return recognizeStatus;
    }

    public int getSimilarity() {
        return similarity;
    }

    public int getUploadFailCount() {
        return uploadFailCount;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    public void setCollectStatusCode(int collectStatusCode) {
        this.collectStatusCode = collectStatusCode;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setFunconfig(String funconfig) {
        this.funconfig = funconfig;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPicCollectTime(long picCollectTime) {
        this.picCollectTime = picCollectTime;
    }

    public void setRecognizeStatus(int recognizeStatus) {
        this.recognizeStatus = recognizeStatus;
    }

    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    public void setUploadFailCount(int uploadFailCount) {
        this.uploadFailCount = uploadFailCount;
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
        // Parcel has no field names, so the order of writes is the format. For example, ints 2 and
        // 0 written for captureType and uploadStatus come back right only because the constructor
        // reads them in the same positions.
        dest.writeInt(this.captureType);
        dest.writeString(this.localPath);
        dest.writeInt(this.uploadStatus);
        dest.writeInt(this.collectStatus);
        dest.writeString(this.objectId);
        dest.writeLong(this.picCollectTime);
        dest.writeLong(this.completeTime);
        dest.writeInt(this.recognizeStatus);
        dest.writeInt(this.similarity);
        dest.writeString(this.funconfig);
        dest.writeInt(this.uploadFailCount);
        dest.writeInt(this.collectStatusCode);
    }

    /**
     * Reads must follow writeToParcel exactly. Swapping two readString calls, for instance, would
     * put localPath into objectId, and every read after a wrong-typed read returns garbage.
     */
    public CollectData(Parcel in) {
        this.captureType = in.readInt();
        this.localPath = in.readString();
        this.uploadStatus = in.readInt();
        this.collectStatus = in.readInt();
        this.objectId = in.readString();
        this.picCollectTime = in.readLong();
        this.completeTime = in.readLong();
        this.recognizeStatus = in.readInt();
        this.similarity = in.readInt();
        this.funconfig = in.readString();
        this.uploadFailCount = in.readInt();
        this.collectStatusCode = in.readInt();
    }

    /**
     * Android looks up this static CREATOR by name when unparcelling, and newArray lets it build
     * typed arrays of CollectData.
     */
    public static final Creator<CollectData> CREATOR = new Creator<CollectData>() {
        @Override
        public CollectData createFromParcel(Parcel source) {
            return new CollectData(source);
        }

        @Override
        public CollectData[] newArray(int size) {
            return new CollectData[size];
        }
    };
}
