/*
 * Pairs a file name with an object id and makes the pair parcelable. Both strings are written and
 * read in the same order, file name then object id. If only one side is reordered, the two values
 * come back swapped.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 判断是否参数修改
 **/

public class IllegalParams implements Parcelable {

    //文件名
    public String fileName;
    //objectId
    public String objectId;

    public String getFileName() {
        return fileName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.objectId);
    }

    public IllegalParams() {
    }

    public IllegalParams(Parcel in) {
        // Must read in the order writeToParcel writes; a null string is written and read back as
        // null.
        this.fileName = in.readString();
        this.objectId = in.readString();
    }

    public static final Creator<IllegalParams> CREATOR = new Creator<IllegalParams>() {
        @Override
        public IllegalParams createFromParcel(Parcel source) {
            return new IllegalParams(source);
        }

        @Override
        public IllegalParams[] newArray(int size) {
            return new IllegalParams[size];
        }
    };
}
