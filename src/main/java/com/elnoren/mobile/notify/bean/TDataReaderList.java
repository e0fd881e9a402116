/*
 * Wraps a server response whose payload is a ReaderList. It also carries the raw JSON text, a
 * message, an error message, and numeric result and error codes. It is Parcelable so a whole
 * response can be passed between components, and the nested ReaderList is parcelled through its
 * own Parcelable implementation.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TDataReaderList implements Parcelable {
    public ReaderList data;
    public String jsonData;
    public String msg;
    public String errorMsg;
    public int result;
    public int errorCode;

    public TDataReaderList() {
    }

    public ReaderList getData() {
        return data;
    }

    public int getErrorCode(){
        return errorCode;
    }

    public String getErrorMsg(){
        return errorMsg;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(ReaderList data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // data is written first, together with its class name, so the constructor can recreate it.
        // If data is null, a null marker is written and data is read back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.jsonData);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
        dest.writeInt(this.errorCode);
    }

    public TDataReaderList(Parcel in) {
        // Using ReaderList's class loader lets the concrete class be found. The reads after this
        // one must stay in the same order as in writeToParcel.
        this.data = in.readParcelable(ReaderList.class.getClassLoader());
        this.jsonData = in.readString();
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
        this.errorCode = in.readInt();
    }

    public static final Creator<TDataReaderList> CREATOR = new Creator<TDataReaderList>() {
        @Override
        public TDataReaderList createFromParcel(Parcel source) {
            return new TDataReaderList(source);
        }

        @Override
        public TDataReaderList[] newArray(int size) {
            return new TDataReaderList[size];
        }
    };
}
