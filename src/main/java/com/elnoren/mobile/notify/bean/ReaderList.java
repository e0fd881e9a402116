package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a notice's readers (or unread receivers): the persons, the read, unread and other
 * readers counts, and the paging cursor ("lastValue"; "lastPage" is 1 on the last page).
 */
public class ReaderList implements Parcelable {

    private List<ContactPersonInfo> list;
    private int count_read;
    private int count_noread;
    private int otherReadersCount;
    private String lastValue;
    private int lastPage;

    public ReaderList() {
    }

    protected ReaderList(Parcel in) {
        list = new ArrayList<>();
        in.readTypedList(list, ContactPersonInfo.CREATOR);
        count_read = in.readInt();
        count_noread = in.readInt();
        otherReadersCount = in.readInt();
        lastValue = in.readString();
        lastPage = in.readInt();
    }

    public static final Creator<ReaderList> CREATOR = new Creator<ReaderList>() {
        @Override
        public ReaderList createFromParcel(Parcel in) {
            return new ReaderList(in);
        }

        @Override
        public ReaderList[] newArray(int size) {
            return new ReaderList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeInt(count_read);
        dest.writeInt(count_noread);
        dest.writeInt(otherReadersCount);
        dest.writeString(lastValue);
        dest.writeInt(lastPage);
    }

    public List<ContactPersonInfo> getList() {
        return list;
    }

    public void setList(List<ContactPersonInfo> list) {
        this.list = list;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getCount_noread() {
        return count_noread;
    }

    public void setCount_noread(int count_noread) {
        this.count_noread = count_noread;
    }

    public int getOtherReadersCount() {
        return otherReadersCount;
    }

    public void setOtherReadersCount(int otherReadersCount) {
        this.otherReadersCount = otherReadersCount;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }
}
