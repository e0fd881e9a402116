package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A header row of a search result list (for example "chat history" or "inbox"); a label without
 * text is the row that expands the results left out.
 */
public class SearchResultLabel implements Parcelable {

    public static final Creator<SearchResultLabel> CREATOR = new Creator<SearchResultLabel>() {
        @Override
        public SearchResultLabel createFromParcel(Parcel in) {
            return new SearchResultLabel(in);
        }

        @Override
        public SearchResultLabel[] newArray(int size) {
            return new SearchResultLabel[size];
        }
    };
    public String label;

    public SearchResultLabel() {
    }

    public SearchResultLabel(Parcel in) {
        label = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }
}
