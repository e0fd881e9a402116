/*
 * Carries the outcome of building a request: a success flag, an error message and, on success, a
 * JSON body with its signature, made through the two factory methods. Only success and msg pass
 * through a Parcel; json and signature are transient and left out of writeToParcel, so a copy
 * rebuilt by CREATOR has them null.
 */
package com.elnoren.ocr.core;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestParams implements Parcelable {
    public transient String json;
    public transient String signature;
    public boolean success;
    public String msg;

    public RequestParams() {
    }

    /**
     * Builds a failed result; json and signature stay null.
     */
    public static RequestParams createError(String msg) {
        RequestParams params = new RequestParams();
        params.setSuccess(false);
        params.setMsg(msg);
        return params;
    }

    /**
     * Builds a successful result; msg stays null.
     */
    public static RequestParams createSuccess(String json, String signature) {
        RequestParams params = new RequestParams();
        params.setSuccess(true);
        params.setJson(json);
        params.setSignature(signature);
        return params;
    }

    public String getJson() {
        return json;
    }

    public String getMsg() {
        return msg;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSignature(String signature) {
        this.signature = signature;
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
        // The boolean goes out as one byte, 1 or 0. The Parcel constructor reads success then msg
        // in this same order, so any change here must be mirrored there.
        dest.writeByte((byte) (this.success ? 1 : 0));
        dest.writeString(this.msg);
    }

    public RequestParams(Parcel in) {
        this.success = in.readByte() != 0;
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<RequestParams> CREATOR = new Parcelable.Creator<RequestParams>() {
        @Override
        public RequestParams createFromParcel(Parcel source) {
            return new RequestParams(source);
        }

        @Override
        public RequestParams[] newArray(int size) {
            return new RequestParams[size];
        }
    };
}
