// The app's face capture flow: its captured file bean; passed between
// screens as an intent extra.
package com.elnoren.facedetection.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectFile implements Parcelable {

    private String path;
    private int collectState;

    public CollectFile() {
    }

    protected CollectFile(Parcel in) {
        path = in.readString();
        collectState = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCollectState() {
        return collectState;
    }

    public void setCollectState(int collectState) {
        this.collectState = collectState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(collectState);
    }

    public static final Creator<CollectFile> CREATOR = new Creator<CollectFile>() {
        @Override
        public CollectFile createFromParcel(Parcel in) {
            return new CollectFile(in);
        }

        @Override
        public CollectFile[] newArray(int size) {
            return new CollectFile[size];
        }
    };
}
