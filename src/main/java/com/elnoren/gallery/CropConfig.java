/*
 * Crop settings for a picked image: created with create(support) or the no-argument constructor,
 * adjusted through chained setters, and carried between components as a Parcelable.
 */
package com.elnoren.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class CropConfig implements Parcelable {
    public boolean supportCrop;
    /**
     * Only supportCrop starts false; setting size and fitting to the screen width are allowed by
     * default, and the ratio starts at 1:1.
     */
    public boolean supportSettingSize = true;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    /*是否能选择适应屏幕宽度*/
    public boolean supportFitScreenWidth = true;

    public CropConfig() {
    }

    /**
     * Only supportCrop is set; every other field keeps its default.
     */
    public static CropConfig create(boolean support) {
        CropConfig config = new CropConfig();
        config.supportCrop = support;
        return config;
    }

    /**
     * Setters return this, so calls can be chained, e.g.
     * create(true).setAspectRatioX(16).setAspectRatioY(9).
     */
    public CropConfig setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
        return this;
    }

    public CropConfig setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
        return this;
    }

    public CropConfig setSupportFitScreenWidth(boolean supportFitScreenWidth) {
        this.supportFitScreenWidth = supportFitScreenWidth;
        return this;
    }

    public CropConfig setSupportSettingSize(boolean supportSettingSize) {
        this.supportSettingSize = supportSettingSize;
        return this;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is byte, byte, int, int, byte for crop, setting size, ratio X, ratio Y and fit
        // width; the Parcel constructor reads the same order, so a new field must go in the same
        // place in both.
        dest.writeByte(this.supportCrop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportSettingSize ? (byte) 1 : (byte) 0);
        dest.writeInt(this.aspectRatioX);
        dest.writeInt(this.aspectRatioY);
        dest.writeByte(this.supportFitScreenWidth ? (byte) 1 : (byte) 0);
    }

    public CropConfig(Parcel in) {
        this.supportCrop = in.readByte() != 0;
        this.supportSettingSize = in.readByte() != 0;
        this.aspectRatioX = in.readInt();
        this.aspectRatioY = in.readInt();
        this.supportFitScreenWidth = in.readByte() != 0;
    }

    public static final Creator<CropConfig> CREATOR = new Creator<CropConfig>() {
        @Override
        public CropConfig createFromParcel(Parcel source) {
            return new CropConfig(source);
        }

        @Override
        public CropConfig[] newArray(int size) {
            return new CropConfig[size];
        }
    };
}
