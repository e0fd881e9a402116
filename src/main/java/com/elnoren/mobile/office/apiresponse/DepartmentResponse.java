/*
 * Holds a message string, an int result code and a DepartmentEntity payload, and implements
 * Parcelable itself instead of extending WiFiBaseResponse. The constructor reads msg, result and
 * data in the same order that writeToParcel writes them. Any new field must go into both methods
 * at the same position, or every field after it is read from the wrong offset.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.DepartmentEntity;

public class DepartmentResponse implements Parcelable {
    public String msg;
    public int result;
    public DepartmentEntity data;

    public DepartmentResponse(Parcel in) {
        msg = in.readString();
        result = in.readInt();
        data = in.readParcelable(DepartmentEntity.class.getClassLoader());
    }

    public static final Creator<DepartmentResponse> CREATOR = new Creator<DepartmentResponse>() {
        @Override
        public DepartmentResponse createFromParcel(Parcel in) {
            return new DepartmentResponse(in);
        }

        @Override
        public DepartmentResponse[] newArray(int size) {
            return new DepartmentResponse[size];
        }
    };

    /**
     * Creates and stores an empty DepartmentEntity when data is null, so callers always get an
     * object back. Callers that need to tell whether data was actually received cannot use this
     * getter.
     */
    public DepartmentEntity getData() {
        if (data == null) {
            data = new DepartmentEntity();
        }
        return data;
    }

    public void setData(DepartmentEntity data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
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
        // The order is string, then int, then parcelable, which matches the three reads in the
        // constructor exactly.
        dest.writeString(msg);
        dest.writeInt(result);
        dest.writeParcelable(data, flags);
    }
}
