/*
 * Parcelable holder for the invite code, the URL encoded into the QR image and the expiry text
 * shown under it. writeToParcel and the Parcel constructor handle the three strings in one order:
 * code, URL, tips. Any new field must go at the same position in both, or the values that follow
 * shift.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

public class QrcodeInfo implements Parcelable {

    public String inviteCode;
    public String inviteCodeUrl;
    public String expireTips;

    public QrcodeInfo() {
    }

    public String getExpireTips() {
        return expireTips;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteCodeUrl() {
        return inviteCodeUrl;
    }

    public void setExpireTips(String expireTips) {
        this.expireTips = expireTips;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteCodeUrl(String inviteCodeUrl) {
        this.inviteCodeUrl = inviteCodeUrl;
    }

    public static final Creator<QrcodeInfo> CREATOR = new Creator<QrcodeInfo>() {
        @Override
        public QrcodeInfo createFromParcel(Parcel in) {
            return new QrcodeInfo(in);
        }

        @Override
        public QrcodeInfo[] newArray(int size) {
            return new QrcodeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inviteCode);
        dest.writeString(inviteCodeUrl);
        dest.writeString(expireTips);
    }

    /**
     * Must read in the same order writeToParcel writes; a null string written by writeString reads
     * back as null.
     */
    public QrcodeInfo(Parcel in) {
        inviteCode = in.readString();
        inviteCodeUrl = in.readString();
        expireTips = in.readString();
    }
}
