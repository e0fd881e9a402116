/*
 * Holds three int result fields and moves them through a Parcel in a fixed order: result,
 * errorCode, verifyResult. The constructor and writeToParcel must keep that order in step, since
 * all three are plain ints and a swap would raise no error.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonFieldsBean implements Parcelable {
    public int result;
    public int errorCode;
    public int verifyResult;

    /**
     * Fields start at zero when built this way, so an unset value and a real zero look the same.
     */
    public CommonFieldsBean() {
    }

    public CommonFieldsBean(Parcel in) {
        result = in.readInt();
        errorCode = in.readInt();
        verifyResult = in.readInt();
    }

    public static final Creator<CommonFieldsBean> CREATOR = new Creator<CommonFieldsBean>() {
        @Override
        public CommonFieldsBean createFromParcel(Parcel in) {
            return new CommonFieldsBean(in);
        }

        @Override
        public CommonFieldsBean[] newArray(int size) {
            return new CommonFieldsBean[size];
        }
    };

    public int getErrorCode() {
        return errorCode;
    }

    public int getResult() {
        return result;
    }

    public int getVerifyResult() {
        return verifyResult;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeInt(errorCode);
        dest.writeInt(verifyResult);
    }
}
