package com.gartetor.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An OPDS library (catalogue): its title, its address and its search path, carried through intents.
 */
public class OpdsLibraryInfo implements Parcelable {
    public String title;
    public String url;
    /** search path with one %s for the encoded keyword */
    public String searchUrl;
    /** the search channels the library offers (for example title, author) */
    public List<String> searchChannels = new ArrayList<>();

    public OpdsLibraryInfo() {
    }

    protected OpdsLibraryInfo(Parcel in) {
        title = in.readString();
        url = in.readString();
        searchUrl = in.readString();
        in.readStringList(searchChannels);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public List<String> getSearchChannels() {
        return searchChannels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(searchUrl);
        dest.writeStringList(searchChannels);
    }

    public static final Creator<OpdsLibraryInfo> CREATOR = new Creator<OpdsLibraryInfo>() {
        @Override
        public OpdsLibraryInfo createFromParcel(Parcel in) {
            return new OpdsLibraryInfo(in);
        }

        @Override
        public OpdsLibraryInfo[] newArray(int size) {
            return new OpdsLibraryInfo[size];
        }
    };
}
