package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the attendance server's answers {"success":true,"msg":"..."}; the subclasses add the
 * payload. The base parcels the success flag and the message.
 */
public class WiFiBaseResponse implements Parcelable {

    public boolean success;
    public String msg;

    public WiFiBaseResponse() {
    }

    protected WiFiBaseResponse(Parcel in) {
        success = in.readByte() != 0;
        msg = in.readString();
    }

    public static final Creator<WiFiBaseResponse> CREATOR = new Creator<WiFiBaseResponse>() {
        @Override
        public WiFiBaseResponse createFromParcel(Parcel in) {
            return new WiFiBaseResponse(in);
        }

        @Override
        public WiFiBaseResponse[] newArray(int size) {
            return new WiFiBaseResponse[size];
        }
    };

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(msg);
    }
}
