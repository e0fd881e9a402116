package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The files picked in FilesActivity, returned under the "result" extra in selection order.
 */
public class Result implements Parcelable {

    public ArrayList<Uri> fileUriList = new ArrayList<>();

    public Result() {
    }

    public ArrayList<Uri> getFileUriList() {
        return fileUriList;
    }

    public void setFileUriList(ArrayList<Uri> fileUriList) {
        this.fileUriList = fileUriList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.fileUriList);
    }

    public Result(Parcel in) {
        this.fileUriList = in.createTypedArrayList(Uri.CREATOR);
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
