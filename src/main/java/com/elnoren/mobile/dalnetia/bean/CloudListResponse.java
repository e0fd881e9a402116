/*
 * Carries one page of a cloud folder listing (the current directory, its items, a share count and
 * folder-share info) and moves it between Android components as a Parcel. Parcelling is layered:
 * the parent CloudBaseResponse writes and reads its part first, then this class appends its own
 * five fields, so the write and read sequences must stay in step.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CloudListResponse extends CloudBaseResponse implements Parcelable {
    public int newCode;
    public String curDir;
    public int shareCount;
    public List<DalneTiaFile1> data;
    public FolderShare shareInfo;

    public CloudListResponse() {
    }

    public String getCurDir() {
        return curDir;
    }

    public List<DalneTiaFile1> getData() {
        return data;
    }

    public int getNewCode() {
        return newCode;
    }

    public int getShareCount() {
        return shareCount;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setCurDir(String curDir) {
        this.curDir = curDir;
    }

    public void setData(List<DalneTiaFile1> data) {
        this.data = data;
    }

    public void setNewCode(int newCode) {
        this.newCode = newCode;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data goes first, and the Parcel constructor calls super(in) before reading
        // anything, which keeps both sides aligned.
        super.writeToParcel(dest, flags);
        dest.writeString(this.curDir);
        dest.writeInt(this.shareCount);
        // A null list is written as a length of -1 and comes back from createTypedArrayList as
        // null, not as an empty list.
        dest.writeTypedList(this.data);
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeInt(this.newCode);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: curDir, shareCount, data, shareInfo,
     * newCode. That order differs from the order in which the fields are declared.
     */
    public CloudListResponse(Parcel in) {
        super(in);
        this.curDir = in.readString();
        this.shareCount = in.readInt();
        this.data = in.createTypedArrayList(DalneTiaFile1.CREATOR);
        this.shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
        this.newCode = in.readInt();
    }

    public static final Parcelable.Creator<CloudListResponse> CREATOR = new Parcelable.Creator<CloudListResponse>() {
        @Override
        public CloudListResponse createFromParcel(Parcel source) {
            return new CloudListResponse(source);
        }

        @Override
        public CloudListResponse[] newArray(int size) {
            return new CloudListResponse[size];
        }
    };
}
