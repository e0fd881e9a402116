/*
 * Input for starting a watermark session: the path of the file to upload, its width and height,
 * the resource and document ids, and a file type. CWatermark.startSelect places it in the
 * selection screen's Intent as a Parcelable under "params". setFileType is limited by lint to the
 * four TYPE_ constants.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//水印配置参数
@Keep
public class WatermarkParams implements Parcelable {
    public String imageUrl; // 要上传的文件路径
    public int width;
    public int height;
    public String resId; //标注的资源id
    public String objectId;//资源文档id
    public int fileType;

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_PDF = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_OFFICE = 3;

    /**
     * SOURCE retention means only lint checks this, on setFileType's argument. The Parcel
     * constructor and direct field writes accept any int.
     */
    @IntDef({TYPE_IMAGE, TYPE_PDF, TYPE_VIDEO, TYPE_OFFICE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {
    }

    /**
     * Reads string, int, int, string, string, int, matching writeToParcel. A mismatch would shift
     * every following value.
     */
    public WatermarkParams(Parcel in) {
        imageUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        resId = in.readString();
        objectId = in.readString();
        fileType = in.readInt();
    }

    public static final Creator<WatermarkParams> CREATOR = new Creator<WatermarkParams>() {
        @Override
        public WatermarkParams createFromParcel(Parcel in) {
            return new WatermarkParams(in);
        }

        @Override
        public WatermarkParams[] newArray(int size) {
            return new WatermarkParams[size];
        }
    };

    /**
     * Fields start at 0 or null. With fileType 0, a fresh instance equals TYPE_IMAGE until
     * setFileType changes it.
     */
    public WatermarkParams() {
    }

    public int getFileType() {
        return fileType;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getResId() {
        return resId;
    }

    public int getWidth() {
        return width;
    }

    public void setFileType(@Marker int fileType) {
        this.fileType = fileType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(resId);
        dest.writeString(objectId);
        dest.writeInt(fileType);
    }
}
