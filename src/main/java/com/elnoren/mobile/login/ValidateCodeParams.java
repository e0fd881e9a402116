package com.elnoren.mobile.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ids that a checked invitation code leads to: the person (uid) and the unit's person id (puid).
 * A zero id counts as absent.
 */
public class ValidateCodeParams implements Parcelable {

    public int uid;
    public int puid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeInt(this.puid);
    }

    public ValidateCodeParams() {
    }

    public ValidateCodeParams(Parcel in) {
        this.uid = in.readInt();
        this.puid = in.readInt();
    }

    public static final Parcelable.Creator<ValidateCodeParams> CREATOR = new Parcelable.Creator<ValidateCodeParams>() {
        @Override
        public ValidateCodeParams createFromParcel(Parcel source) {
            return new ValidateCodeParams(source);
        }

        @Override
        public ValidateCodeParams[] newArray(int size) {
            return new ValidateCodeParams[size];
        }
    };
}
