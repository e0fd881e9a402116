/*
 * Carries ten long values, uid, puid and the numbered num fields, across component boundaries as a
 * Parcelable. The values travel as a flat run of longs with no tags, so the Parcel constructor and
 * writeToParcel must list the fields in the same order. The CREATOR goes through that constructor,
 * while the no-argument constructor leaves every field at zero for filling through the setters.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

public class UserStatistic implements Parcelable {

    public static final Creator<UserStatistic> CREATOR = new Creator<UserStatistic>() {
        @Override
        public UserStatistic createFromParcel(Parcel in) {
            return new UserStatistic(in);
        }

        @Override
        public UserStatistic[] newArray(int size) {
            return new UserStatistic[size];
        }
    };
    /**
     * The fields are public and also reachable through the getters and setters, which touch the
     * same storage with no checks, so zero or negative values pass through unchanged.
     */
    public long uid, num6, puid, num1, num17, num5, num4, num3, num2, num16;

    public UserStatistic() {

    }


    /**
     * Reads ten longs in the order uid, num6, puid, num1, num17, num5, num4, num3, num2, num16.
     * This order is neither the declaration order nor numeric order, so a new field must be
     * inserted at the same spot here and in writeToParcel, or every later value lands in the wrong
     * field.
     */
    public UserStatistic(Parcel in) {
        uid = in.readLong();
        num6 = in.readLong();
        puid = in.readLong();
        num1 = in.readLong();
        num17 = in.readLong();
        num5 = in.readLong();
        num4 = in.readLong();
        num3 = in.readLong();
        num2 = in.readLong();
        num16 = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeLong(num6);
        dest.writeLong(puid);
        dest.writeLong(num1);
        dest.writeLong(num17);
        dest.writeLong(num5);
        dest.writeLong(num4);
        dest.writeLong(num3);
        dest.writeLong(num2);
        dest.writeLong(num16);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getNum6() {
        return num6;
    }

    public void setNum6(long num6) {
        this.num6 = num6;
    }

    public long getPuid() {
        return puid;
    }

    public void setPuid(long puid) {
        this.puid = puid;
    }

    public long getNum1() {
        return num1;
    }

    public void setNum1(long num1) {
        this.num1 = num1;
    }

    public long getNum17() {
        return num17;
    }

    public void setNum17(long num17) {
        this.num17 = num17;
    }

    public long getNum5() {
        return num5;
    }

    public void setNum5(long num5) {
        this.num5 = num5;
    }

    public long getNum4() {
        return num4;
    }

    public void setNum4(long num4) {
        this.num4 = num4;
    }

    public long getNum3() {
        return num3;
    }

    public void setNum3(long num3) {
        this.num3 = num3;
    }

    public long getNum2() {
        return num2;
    }

    public void setNum2(long num2) {
        this.num2 = num2;
    }

    public long getNum16() {
        return num16;
    }

    public void setNum16(long num16) {
        this.num16 = num16;
    }
}
