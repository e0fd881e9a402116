package com.elnoren.mobile.downloadcenter.download;
public class DownloadTask implements android.os.Parcelable {
    public int describeContents() { return 0; }
    public void writeToParcel(android.os.Parcel d, int f) { }
}
