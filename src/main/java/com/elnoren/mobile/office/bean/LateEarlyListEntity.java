/*
 * Wraps one page of late/early results: the paging counters total, cpage and pageSize, a
 * userCount, and four lists of LateEarlyEntity. Parceling writes the four ints first, then the
 * four lists with writeTypedList. The Parcel constructor reads them back in exactly that order
 * through LateEarlyEntity.CREATOR, so position in the stream is the only thing that tells the
 * lists apart. The only constructor takes a Parcel.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LateEarlyListEntity implements Parcelable {

    public static final Creator<LateEarlyListEntity> CREATOR = new Creator<LateEarlyListEntity>() {
        @Override
        public LateEarlyListEntity createFromParcel(Parcel in) {
            return new LateEarlyListEntity(in);
        }

        @Override
        public LateEarlyListEntity[] newArray(int size) {
            return new LateEarlyListEntity[size];
        }
    };

    public int total;
    public int cpage;
    public int pageSize;
    public int userCount;
    /**
     * writeTypedList writes a -1 length for a null list, and createTypedArrayList turns that back
     * into null, so null and empty lists each survive the round trip unchanged.
     */
    public List<LateEarlyEntity> lateList;
    public List<LateEarlyEntity> earlyList;
    public List<LateEarlyEntity> countList;
    public List<LateEarlyEntity> punchList;

    public List<LateEarlyEntity> getCountList() {
        return countList;
    }

    public int getCpage() {
        return cpage;
    }

    public List<LateEarlyEntity> getEarlyList() {
        return earlyList;
    }

    public List<LateEarlyEntity> getLateList() {
        return lateList;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<LateEarlyEntity> getPunchList() {
        return punchList;
    }

    public int getTotal() {
        return total;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setCountList(List<LateEarlyEntity> countList) {
        this.countList = countList;
    }

    public void setCpage(int cpage) {
        this.cpage = cpage;
    }

    public void setEarlyList(List<LateEarlyEntity> earlyList) {
        this.earlyList = earlyList;
    }

    public void setLateList(List<LateEarlyEntity> lateList) {
        this.lateList = lateList;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPunchList(List<LateEarlyEntity> punchList) {
        this.punchList = punchList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.cpage);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.userCount);
        // Keep these four in this order here and in the constructor. Swapping two, for example,
        // would put late entries into earlyList after unparcelling, with no error, because both
        // hold the same type.
        dest.writeTypedList(this.lateList);
        dest.writeTypedList(this.earlyList);
        dest.writeTypedList(this.countList);
        dest.writeTypedList(this.punchList);
    }

    public LateEarlyListEntity(Parcel in) {
        this.total = in.readInt();
        this.cpage = in.readInt();
        this.pageSize = in.readInt();
        this.userCount = in.readInt();
        this.lateList = in.createTypedArrayList(LateEarlyEntity.CREATOR);
        this.earlyList = in.createTypedArrayList(LateEarlyEntity.CREATOR);
        this.countList = in.createTypedArrayList(LateEarlyEntity.CREATOR);
        this.punchList = in.createTypedArrayList(LateEarlyEntity.CREATOR);
    }

}
