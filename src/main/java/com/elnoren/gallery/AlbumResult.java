/*
 * Holds the outcome of a selection, the chosen Uris and whether originals were chosen, and travels
 * between activities as a Parcelable.
 */
package com.elnoren.gallery;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AlbumResult implements Parcelable {
    public List<Uri> selectedList;
    public boolean isChooseOriginal;


    public List<Uri> getSelectedList() {
        return selectedList;
    }

    public boolean isChooseOriginal(){
        return isChooseOriginal;
    }

    public void setChooseOriginal(boolean chooseOriginal) {
        isChooseOriginal = chooseOriginal;
    }

    public void setSelectedList(List<Uri> selectedList) {
        this.selectedList = selectedList;
    }

    public AlbumResult() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first and the flag second; the Parcel constructor must read them in
        // this same order.
        dest.writeTypedList(this.selectedList);
        // Stored as one byte, 1 for true and 0 for false; on reading, any nonzero byte counts as
        // true.
        dest.writeByte(this.isChooseOriginal ? (byte) 1 : (byte) 0);
    }

    public AlbumResult(Parcel in) {
        this.selectedList = in.createTypedArrayList(Uri.CREATOR);
        this.isChooseOriginal = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AlbumResult> CREATOR = new Parcelable.Creator<AlbumResult>() {
        @Override
        public AlbumResult createFromParcel(Parcel source) {
            return new AlbumResult(source);
        }

        @Override
        public AlbumResult[] newArray(int size) {
            return new AlbumResult[size];
        }
    };
}
