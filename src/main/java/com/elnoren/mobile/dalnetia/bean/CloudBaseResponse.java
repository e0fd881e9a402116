package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The common part of the cloud disk's answers: {"result":true,"msg":"..."}. Subclasses write
 * this part to the parcel first and read it back first.
 */
public class CloudBaseResponse implements Parcelable {

    public boolean result;
    public String msg;

    public CloudBaseResponse() {
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
        dest.writeString(this.msg);
    }

    protected CloudBaseResponse(Parcel in) {
        this.result = in.readByte() != 0;
        this.msg = in.readString();
    }

    public static final Creator<CloudBaseResponse> CREATOR = new Creator<CloudBaseResponse>() {
        @Override
        public CloudBaseResponse createFromParcel(Parcel source) {
            return new CloudBaseResponse(source);
        }

        @Override
        public CloudBaseResponse[] newArray(int size) {
            return new CloudBaseResponse[size];
        }
    };
}
