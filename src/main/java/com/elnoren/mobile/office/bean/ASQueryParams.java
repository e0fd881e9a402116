/*
 * Bundles the query parameters for attendance statistics: date strings, department, organisation
 * and user IDs, a sign tag, an enc string, a month, a page size, a per-day flag, and two int
 * options named duty and share. Defaults come from field initialisers. The object is parcelable,
 * and writeToParcel and the Parcel constructor share one field order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 查询考勤统计参数
 */
public class ASQueryParams implements Parcelable {
    public String date;
    public String dateTime;
    public int deptId;
    public int orgId;
    public int uid;
    /**
     * Starts as "officeApp" for objects made with the no-arg constructor. The Parcel constructor
     * replaces it with whatever was written, including null.
     */
    public String sign = "officeApp";
    public String enc;
    public String month;
    /**
     * Defaults to 300 per page. Like sign and dailyEntry, this initialiser runs before the Parcel
     * constructor body, which then overwrites it with the parcelled value.
     */
    public int pageSize = 300;
    //是否是按天查询的
    public boolean dailyEntry = true;
    public int duty;
    public int share;

    public ASQueryParams() {
    }

    public String getDate() {
        return date;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getDuty() {
        return duty;
    }

    public String getEnc() {
        return enc;
    }

    public String getMonth() {
        return month;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getShare() {
        return share;
    }

    public String getSign() {
        return sign;
    }

    public int getUid() {
        return uid;
    }

    public boolean isDailyEntry() {
        return dailyEntry;
    }

    public void setDailyEntry(boolean dailyEntry) {
        this.dailyEntry = dailyEntry;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public static final Creator<ASQueryParams> CREATOR = new Creator<ASQueryParams>() {
        @Override
        public ASQueryParams createFromParcel(Parcel in) {
            return new ASQueryParams(in);
        }

        @Override
        public ASQueryParams[] newArray(int size) {
            return new ASQueryParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(dateTime);
        dest.writeInt(deptId);
        dest.writeInt(orgId);
        dest.writeInt(uid);
        dest.writeString(sign);
        dest.writeString(enc);
        dest.writeString(month);
        dest.writeInt(pageSize);
        // The per-day flag is stored as a single byte, 1 for true and 0 for false, between
        // pageSize and duty.
        dest.writeByte((byte) (dailyEntry ? 1 : 0));
        dest.writeInt(duty);
        dest.writeInt(share);
    }

    /**
     * Reads the twelve values in the order writeToParcel wrote them. Moving, adding or removing a
     * read without the matching write shifts every later field to the wrong value.
     */
    public ASQueryParams(Parcel in) {
        date = in.readString();
        dateTime = in.readString();
        deptId = in.readInt();
        orgId = in.readInt();
        uid = in.readInt();
        sign = in.readString();
        enc = in.readString();
        month = in.readString();
        pageSize = in.readInt();
        dailyEntry = in.readByte() != 0;
        duty = in.readInt();
        share = in.readInt();
    }
}
