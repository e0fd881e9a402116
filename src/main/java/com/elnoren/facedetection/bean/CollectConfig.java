// The app's face capture flow: its collect settings; handed to the capture
// screen as the "collect_config" extra.
package com.elnoren.facedetection.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectConfig implements Parcelable {

    private int collectType;
    private int collectTimeoutType;
    private int collectStep = 1;
    private boolean supportOpenUpload;
    private boolean forceOpenUpload;
    private String uploadTips;

    public CollectConfig() {
    }

    protected CollectConfig(Parcel in) {
        collectType = in.readInt();
        collectTimeoutType = in.readInt();
        collectStep = in.readInt();
        supportOpenUpload = in.readInt() == 1;
        forceOpenUpload = in.readInt() == 1;
        uploadTips = in.readString();
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public int getCollectTimeoutType() {
        return collectTimeoutType;
    }

    public void setCollectTimeoutType(int collectTimeoutType) {
        this.collectTimeoutType = collectTimeoutType;
    }

    public int getCollectStep() {
        return collectStep;
    }

    public void setCollectStep(int collectStep) {
        this.collectStep = collectStep;
    }

    public boolean isSupportOpenUpload() {
        return supportOpenUpload;
    }

    public void setSupportOpenUpload(boolean supportOpenUpload) {
        this.supportOpenUpload = supportOpenUpload;
    }

    public boolean isForceOpenUpload() {
        return forceOpenUpload;
    }

    public void setForceOpenUpload(boolean forceOpenUpload) {
        this.forceOpenUpload = forceOpenUpload;
    }

    public String getUploadTips() {
        return uploadTips;
    }

    public void setUploadTips(String uploadTips) {
        this.uploadTips = uploadTips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(collectType);
        dest.writeInt(collectTimeoutType);
        dest.writeInt(collectStep);
        dest.writeInt(supportOpenUpload ? 1 : 0);
        dest.writeInt(forceOpenUpload ? 1 : 0);
        dest.writeString(uploadTips);
    }

    public static final Creator<CollectConfig> CREATOR = new Creator<CollectConfig>() {
        @Override
        public CollectConfig createFromParcel(Parcel in) {
            return new CollectConfig(in);
        }

        @Override
        public CollectConfig[] newArray(int size) {
            return new CollectConfig[size];
        }
    };
}
