/*
 * Parcelable response for a cloud file's details. It extends CloudBaseResponse with the file data,
 * a URL, a preview URL for the object and a preview mode. Each Parcel direction calls super first
 * and then handles the four extra values. CREATOR routes unmarshalling to the Parcel constructor.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDetailsResponse extends CloudBaseResponse implements Parcelable {
    public DalneTiaFile1 data;

    public String url;

    public String objectIdPreviewUrl;

    /**
     * Starts at -1, so a response whose mode was never set can be told apart from mode 0.
     */
    public int previewMode = -1;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getObjectIdPreviewUrl() {
        return objectIdPreviewUrl;
    }

    public void setObjectIdPreviewUrl(String objectIdPreviewUrl) {
        this.objectIdPreviewUrl = objectIdPreviewUrl;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * CloudBaseResponse's fields are written first, then this class's own four fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.url);
        dest.writeString(this.objectIdPreviewUrl);
        dest.writeInt(this.previewMode);
    }

    /**
     * Reads in the write order: the base fields, data, url, preview url, then mode.
     */
    public CloudDetailsResponse(Parcel in) {
        super(in);
        // DalneTiaFile1's class loader lets the nested file be rebuilt; a null data field reads
        // back as null.
        this.data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.url = in.readString();
        this.objectIdPreviewUrl = in.readString();
        this.previewMode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild responses and response arrays from a Parcel.
     */
    public static final Parcelable.Creator<CloudDetailsResponse> CREATOR = new Parcelable.Creator<CloudDetailsResponse>() {
        @Override
        public CloudDetailsResponse createFromParcel(Parcel source) {
            return new CloudDetailsResponse(source);
        }

        @Override
        public CloudDetailsResponse[] newArray(int size) {
            return new CloudDetailsResponse[size];
        }
    };
}
