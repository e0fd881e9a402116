/*
 * One font choice with its name, display name, font URL and a preview image with its width and
 * height, plus three device-only fields. Only the six descriptive fields travel through the
 * Parcel. fontPath, isSelected and progress are never written, so an object rebuilt from a Parcel
 * starts with them at their defaults.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class WatermarkFont implements Parcelable {
    public String name;
    public String imgUrl;
    public int imgWidth;
    public int imgHeight;
    public String showName;
    public String url;
    //本地字段
    public transient String fontPath;
    /**
     * The transient fields are absent from writeToParcel. A rebuilt instance has fontPath null,
     * isSelected false and progress -1, because field initializers run in the Parcel constructor
     * too.
     */
    public transient boolean isSelected;
    /**
     * Starts at -1, not 0, so the value before any setProgress call stays distinct from 0.
     */
    public transient int progress = -1;

    /**
     * Reads the six parceled fields in write order: string, string, int, int, string, string.
     */
    public WatermarkFont(Parcel in) {
        name = in.readString();
        imgUrl = in.readString();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        showName = in.readString();
        url = in.readString();
    }

    public static final Creator<WatermarkFont> CREATOR = new Creator<WatermarkFont>() {
        @Override
        public WatermarkFont createFromParcel(Parcel in) {
            return new WatermarkFont(in);
        }

        @Override
        public WatermarkFont[] newArray(int size) {
            return new WatermarkFont[size];
        }
    };

    public WatermarkFont() {
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public String getShowName() {
        return showName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setShowName(String showName) {
        this.showName = showName;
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
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeString(showName);
        dest.writeString(url);
    }
}
