/*
 * Parcelable result of an invite-code check: a result flag, a message, an error code with its
 * message, the nested InviteCodeResultData and a sysid. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, so a new field has to be added to both at the same
 * position.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteCodeResult implements Parcelable {

    public int result;
    public String msg;
    public int errorCode;
    public String errorMsg;
    public InviteCodeResultData data;
    public String sysid;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public InviteCodeResultData getData() {
        return data;
    }

    public void setData(InviteCodeResultData data) {
        this.data = data;
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }


    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<InviteCodeResult> CREATOR = new Creator<InviteCodeResult>() {
        @Override
        public InviteCodeResult createFromParcel(Parcel in) {
            return new InviteCodeResult(in);
        }

        @Override
        public InviteCodeResult[] newArray(int size) {
            return new InviteCodeResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: result, msg, errorCode, errorMsg, data, sysid. A null data is written as a null
     * parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.sysid);
    }

    public InviteCodeResult() {
    }

    /**
     * Reads in the same order as writeToParcel. data is read with InviteCodeResultData's class
     * loader so that the nested type can be found.
     */
    public InviteCodeResult(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        this.data = in.readParcelable(InviteCodeResultData.class.getClassLoader());
        this.sysid = in.readString();
    }
}
