/*
 * Carries the outcome of an upload (a result code, a message, a resource id and an object id) so
 * it can be passed between components as a Parcelable.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WaterMarkUploadResult implements Parcelable {
    //结果
    public int result;
    //信息
    public String message;
    //上传的资源id
    public String resId;
    public String objectId;


    /**
     * Reads the fields in the exact order writeToParcel writes them: one int, then three strings.
     * Reordering either side shifts every later value.
     */
    public WaterMarkUploadResult(Parcel in) {
        result = in.readInt();
        message = in.readString();
        resId = in.readString();
        objectId = in.readString();
    }

    public static final Creator<WaterMarkUploadResult> CREATOR = new Creator<WaterMarkUploadResult>() {
        @Override
        public WaterMarkUploadResult createFromParcel(Parcel in) {
            return new WaterMarkUploadResult(in);
        }

        @Override
        public WaterMarkUploadResult[] newArray(int size) {
            return new WaterMarkUploadResult[size];
        }
    };

    /**
     * Leaves result at 0 and all strings null, so the fields are filled through the setters.
     */
    public WaterMarkUploadResult() {
    }

    public String getMessage() {
        return message;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getResId() {
        return resId;
    }

    public int getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(message);
        dest.writeString(resId);
        dest.writeString(objectId);
    }

}
