package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's flower (activity) counts, as the server reports them for one user.
 */
public class UserFlower implements Parcelable {

    private String puid;
    private UserFlowerData count;
    private String uid;

    public UserFlower() {
    }

    public String getPuid() {
        return puid;
    }

    public UserFlowerData getCount() {
        return count;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeParcelable(this.count, flags);
        dest.writeString(this.uid);
    }

    protected UserFlower(Parcel in) {
        this.puid = in.readString();
        this.count = in.readParcelable(UserFlowerData.class.getClassLoader());
        this.uid = in.readString();
    }

    public static final Creator<UserFlower> CREATOR = new Creator<UserFlower>() {
        @Override
        public UserFlower createFromParcel(Parcel source) {
            return new UserFlower(source);
        }

        @Override
        public UserFlower[] newArray(int size) {
            return new UserFlower[size];
        }
    };
}
