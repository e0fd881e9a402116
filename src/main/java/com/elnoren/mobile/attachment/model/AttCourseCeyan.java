package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a course test (ceyan), opened in the web viewer at its url.
 */
public class AttCourseCeyan implements Parcelable {

    private String title;
    private String logo;
    private String url;
    private int toolbarType;

    public AttCourseCeyan() {
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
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
        dest.writeString(this.title);
        dest.writeString(this.logo);
        dest.writeString(this.url);
        dest.writeInt(this.toolbarType);
    }

    protected AttCourseCeyan(Parcel in) {
        this.title = in.readString();
        this.logo = in.readString();
        this.url = in.readString();
        this.toolbarType = in.readInt();
    }

    public static final Creator<AttCourseCeyan> CREATOR = new Creator<AttCourseCeyan>() {
        @Override
        public AttCourseCeyan createFromParcel(Parcel source) {
            return new AttCourseCeyan(source);
        }

        @Override
        public AttCourseCeyan[] newArray(int size) {
            return new AttCourseCeyan[size];
        }
    };
}
