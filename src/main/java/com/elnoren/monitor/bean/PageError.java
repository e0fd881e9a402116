/*
 * Holds two strings describing a page error and flattens them to a Parcel as head then osCode, the
 * order the Parcel constructor reads them back.
 */
package com.elnoren.monitor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PageError implements Parcelable {
    public String head;
    public String osCode;

    public String getHead() {
        return head;
    }

    public String getOsCode() {
        return osCode;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setOsCode(String osCode) {
        this.osCode = osCode;
    }

    @Override
    public String toString() {
        // Prints as MonitorPageErrInfo{head='...', osCode='...'}; a null field prints as the word
        // null inside the quotes.
        return "MonitorPageErrInfo{" +
                "head='" + head + '\'' +
                ", osCode='" + osCode + '\'' +
                '}';
    }

    public PageError() {
    }

    /**
     * Reads head then osCode, matching writeToParcel; it is the only way this class reads from a
     * Parcel.
     */
    public PageError(Parcel in) {
        head = in.readString();
        osCode = in.readString();
    }

    public static final Creator<PageError> CREATOR = new Creator<PageError>() {
        @Override
        public PageError createFromParcel(Parcel in) {
            return new PageError(in);
        }

        @Override
        public PageError[] newArray(int size) {
            return new PageError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(head);
        dest.writeString(osCode);
    }
}
