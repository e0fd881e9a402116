package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a link: title, text, image and url.
 */
public class AttLinker implements Parcelable {

    private String title;
    private String textContent;
    private String imgUrl;
    private String url;

    public AttLinker() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.textContent);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
    }

    protected AttLinker(Parcel in) {
        this.title = in.readString();
        this.textContent = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
    }

    public static final Creator<AttLinker> CREATOR = new Creator<AttLinker>() {
        @Override
        public AttLinker createFromParcel(Parcel source) {
            return new AttLinker(source);
        }

        @Override
        public AttLinker[] newArray(int size) {
            return new AttLinker[size];
        }
    };
}
