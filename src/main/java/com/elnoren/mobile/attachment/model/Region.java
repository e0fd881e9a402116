package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of an app (region) of the resource list.
 */
public class Region implements Parcelable {

    private String name;
    private String appUrl;
    private String appLogo;
    private String creatorId;
    private String creatorName;
    private int toolbarType;

    public Region() {
    }

    public String getName() {
        return name;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.appUrl);
        dest.writeString(this.appLogo);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorName);
        dest.writeInt(this.toolbarType);
    }

    protected Region(Parcel in) {
        this.name = in.readString();
        this.appUrl = in.readString();
        this.appLogo = in.readString();
        this.creatorId = in.readString();
        this.creatorName = in.readString();
        this.toolbarType = in.readInt();
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
