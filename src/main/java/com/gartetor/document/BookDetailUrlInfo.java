package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reading links of one book from the book detail service ("epuburl" and "downurl").
 */
public class BookDetailUrlInfo implements Parcelable {

    private String epuburl;
    private String downurl;

    public BookDetailUrlInfo() {
    }

    protected BookDetailUrlInfo(Parcel in) {
        epuburl = in.readString();
        downurl = in.readString();
    }

    public String getEpuburl() {
        return epuburl;
    }

    public void setEpuburl(String epuburl) {
        this.epuburl = epuburl;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(epuburl);
        dest.writeString(downurl);
    }

    public static final Creator<BookDetailUrlInfo> CREATOR = new Creator<BookDetailUrlInfo>() {
        @Override
        public BookDetailUrlInfo createFromParcel(Parcel in) {
            return new BookDetailUrlInfo(in);
        }

        @Override
        public BookDetailUrlInfo[] newArray(int size) {
            return new BookDetailUrlInfo[size];
        }
    };
}
