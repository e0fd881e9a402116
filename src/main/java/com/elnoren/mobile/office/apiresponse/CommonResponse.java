/*
 * Holds a CommonFieldsBean as the data payload of a WiFiBaseResponse and moves that payload alone
 * through a Parcel.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.CommonFieldsBean;

public class CommonResponse extends WiFiBaseResponse{
    public CommonFieldsBean data;

    public CommonResponse(Parcel in) {
        data = in.readParcelable(CommonFieldsBean.class.getClassLoader());
    }

    public static final Creator<CommonResponse> CREATOR = new Creator<CommonResponse>() {
        @Override
        public CommonResponse createFromParcel(Parcel in) {
            return new CommonResponse(in);
        }

        @Override
        public CommonResponse[] newArray(int size) {
            return new CommonResponse[size];
        }
    };

    /**
     * Creates an empty CommonFieldsBean when data is null, so this getter never returns null. The
     * new instance is stored in the field, so later calls and writeToParcel see the same object.
     */
    public CommonFieldsBean getData() {
        if (data == null) {
            data = new CommonFieldsBean();
        }
        return data;
    }

    public void setData(CommonFieldsBean data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes data alone, in step with the single readParcelable in the constructor.
        dest.writeParcelable(data, flags);
    }
}
