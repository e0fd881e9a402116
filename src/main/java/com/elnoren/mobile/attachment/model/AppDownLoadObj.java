package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of an app download: the app's title, description and download link.
 */
public class AppDownLoadObj implements Parcelable {

    private String appTitle;
    private String description;
    private String downloadUrl;
    private int appType;

    public AppDownLoadObj() {
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appTitle);
        dest.writeString(this.description);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.appType);
    }

    protected AppDownLoadObj(Parcel in) {
        this.appTitle = in.readString();
        this.description = in.readString();
        this.downloadUrl = in.readString();
        this.appType = in.readInt();
    }

    public static final Creator<AppDownLoadObj> CREATOR = new Creator<AppDownLoadObj>() {
        @Override
        public AppDownLoadObj createFromParcel(Parcel source) {
            return new AppDownLoadObj(source);
        }

        @Override
        public AppDownLoadObj[] newArray(int size) {
            return new AppDownLoadObj[size];
        }
    };
}
