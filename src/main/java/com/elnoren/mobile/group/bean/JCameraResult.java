/*
 * Holds what a capture returns (the mode, OCR text, one image Uri, one video Uri and a list of
 * image Uris) and moves it as a Parcelable. writeToParcel and the Parcel constructor share one
 * field order: optMode, imageUri, videoUri, imageUris, ocrResult. This order differs from the
 * declaration order, so new fields must be added at matching positions in both methods.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class JCameraResult implements Parcelable {
    // 对应JCameraConfig的status字段
    public int optMode;
    // 识别结果
    public String ocrResult;
    // 照片地址
    public Uri imageUri;
    // 视频地址
    public Uri videoUri;
    // 多张照片地址
    public List<Uri> imageUris;

    public Uri getImageUri() {
        return imageUri;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public String getOcrResult() {
        return ocrResult;
    }

    public int getOptMode() {
        return optMode;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public JCameraResult() {
    }
    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public void setOcrResult(String ocrResult) {
        this.ocrResult = ocrResult;
    }

    public void setOptMode(int optMode) {
        this.optMode = optMode;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.optMode);
        dest.writeParcelable(this.imageUri, flags);
        dest.writeParcelable(this.videoUri, flags);
        // writeTypedList records a null list as length -1. createTypedArrayList turns that back
        // into null rather than an empty list; otherwise it builds an ArrayList of Uris through
        // Uri.CREATOR.
        dest.writeTypedList(this.imageUris);
        dest.writeString(this.ocrResult);
    }

    public JCameraResult(Parcel in) {
        this.optMode = in.readInt();
        // Uri's class loader lets readParcelable find Uri's creator. A null imageUri or videoUri
        // round-trips as null.
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        this.videoUri = in.readParcelable(Uri.class.getClassLoader());
        this.imageUris = in.createTypedArrayList(Uri.CREATOR);
        this.ocrResult = in.readString();
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        public JCameraResult createFromParcel(Parcel source) {
            return new JCameraResult(source);
        }

        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
