/*
 * Holds four paging integers (count, cpage, pageNum, pageSize) and makes them Parcelable so a page
 * state can be passed between Android components.
 */
package com.gartetor.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分页信息
 */
public class DeptPh implements Parcelable {
    public int count;
    public int cpage;
    public int pageNum;
    public int pageSize;

    public DeptPh(){

    }

    public int getCount() {
        return count;
    }

    public int getCpage() {
        return cpage;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: count, cpage, pageNum, pageSize. If
     * this order, the write order and the Parcel constructor's order drift apart, the values land
     * in the wrong fields without any error.
     */
    public void readFromParcel(Parcel p) {
        count = p.readInt();
        cpage = p.readInt();
        pageNum = p.readInt();
        pageSize = p.readInt();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCpage(int cpage) {
        this.cpage = cpage;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored. The four ints are written in the order that readFromParcel and the
     * Parcel constructor read them back.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(count);
        p.writeInt(cpage);
        p.writeInt(pageNum);
        p.writeInt(pageSize);
    }

    /**
     * The Android framework uses this creator to rebuild instances. It goes through the Parcel
     * constructor, not readFromParcel, so both must keep the same field order.
     */
    public static final Creator<DeptPh> CREATOR = new Creator<DeptPh>() {

        public DeptPh createFromParcel(Parcel source) {
            return new DeptPh(source);
        }

        public DeptPh[] newArray(int size) {
            return new DeptPh[size];
        }
    };

    public DeptPh(Parcel p) {
        count = p.readInt();
        cpage = p.readInt();
        pageNum = p.readInt();
        pageSize = p.readInt();
    }
}
