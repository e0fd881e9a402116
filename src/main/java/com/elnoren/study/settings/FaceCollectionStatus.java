/*
 * Holds the face collection status returned by the account API, a result code and a url, and can
 * be passed in Intents or Bundles through Parcelable.
 */
package com.elnoren.study.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceCollectionStatus implements Parcelable {
    public int result;
    public String url;

    public FaceCollectionStatus() {
    }

    public int getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, result then url, must match the reads in the Parcel constructor, or the
        // fields come back swapped or corrupted.
        dest.writeInt(result);
        dest.writeString(url);
    }

    public FaceCollectionStatus(Parcel in) {
        result = in.readInt();
        url = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<FaceCollectionStatus> CREATOR = new Creator<FaceCollectionStatus>() {
        @Override
        public FaceCollectionStatus createFromParcel(Parcel source) {
            return new FaceCollectionStatus(source);
        }

        @Override
        public FaceCollectionStatus[] newArray(int size) {
            return new FaceCollectionStatus[size];
        }
    };
}
