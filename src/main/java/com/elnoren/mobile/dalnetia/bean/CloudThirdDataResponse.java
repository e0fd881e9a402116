/*
 * Carries a cloud response whose payload is one DalneTia file plus a preview mode, and passes it
 * between Android components as a Parcel. writeToParcel and the Parcel constructor, which CREATOR
 * calls, must handle the two fields in the same order: the file first, then the mode.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudThirdDataResponse extends CloudBaseResponse implements Parcelable {

    public DalneTiaFile1 data;
    /**
     * Starts at -1, which is neither of the two documented modes, and keeps that value until a
     * setter or the code that fills the response assigns one.
     */
    public int previewMode = -1;  //1使用jfile2.0 2使用第三方app；

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
        dest.writeInt(this.previewMode);
    }

    public CloudThirdDataResponse() {
    }

    public CloudThirdDataResponse(Parcel in) {
        // Passing the file class's own loader lets readParcelable resolve its CREATOR; if data was
        // written as null, it reads back as null.
        this.data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.previewMode= in.readInt();;
    }

    public static final Creator<CloudThirdDataResponse> CREATOR = new Creator<CloudThirdDataResponse>() {
        @Override
        public CloudThirdDataResponse createFromParcel(Parcel source) {
            return new CloudThirdDataResponse(source);
        }

        @Override
        public CloudThirdDataResponse[] newArray(int size) {
            return new CloudThirdDataResponse[size];
        }
    };

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

}
