/*
 * Returns an OCR run to its caller: a success flag, a message and the recognised data, passed
 * through a Parcel as a byte, a string and a nested ImageOcrData.
 */
package com.elnoren.ocr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.ocr.core.bean.ImageOcrData;

/**
 * 封装图片Ocr扫描结果
 */

public class ImageOcrResult implements Parcelable {

    public boolean success;
    public String msg;
    public ImageOcrData data;

    public ImageOcrResult() {
    }

    public ImageOcrData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(ImageOcrData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // success travels as a single byte and is read back true for any nonzero value; msg and
        // data follow in that order.
        dest.writeByte((byte) (this.success ? 1 : 0));
        dest.writeString(this.msg);
        dest.writeParcelable(this.data, flags);
    }

    public ImageOcrResult(Parcel in) {
        this.success = in.readByte() != 0;
        this.msg = in.readString();
        // data is read with ImageOcrData's class loader because writeParcelable stored its class
        // name; a result with no data comes back with data null.
        this.data = in.readParcelable(ImageOcrData.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImageOcrResult> CREATOR = new Parcelable.Creator<ImageOcrResult>() {
        @Override
        public ImageOcrResult createFromParcel(Parcel source) {
            return new ImageOcrResult(source);
        }

        @Override
        public ImageOcrResult[] newArray(int size) {
            return new ImageOcrResult[size];
        }
    };
}
