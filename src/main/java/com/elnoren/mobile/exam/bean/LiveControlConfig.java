/*
 * Carries a live id, a camera switch flag and an integer enable value between Android components
 * as a Parcelable. The fields are public and exposed through getters. The Parcel constructor reads
 * them back in the order writeToParcel writes them.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveControlConfig implements Parcelable {
    public String liveId;
    public boolean switchCamera;
    public int enable;

    public String getLiveId() {
        return liveId;
    }

    public boolean isSwitchCamera() {
        return switchCamera;
    }
    public int getEnable() {
        return enable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveId);
        // Parcel has no boolean field here, so the flag is written as 1 or 0. The Parcel
        // constructor turns it back into a boolean by comparing with 1.
        dest.writeInt(this.switchCamera ? 1 : 0);
        dest.writeInt(this.enable);
    }

    public LiveControlConfig() {
    }

    /**
     * Must read the string first, then the two ints, to match writeToParcel.
     */
    public LiveControlConfig(Parcel in) {
        this.liveId = in.readString();
        this.switchCamera = in.readInt() == 1;
        this.enable = in.readInt();
    }

    public static final Creator<LiveControlConfig> CREATOR = new Creator<LiveControlConfig>() {
        @Override
        public LiveControlConfig createFromParcel(Parcel source) {
            return new LiveControlConfig(source);
        }

        @Override
        public LiveControlConfig[] newArray(int size) {
            return new LiveControlConfig[size];
        }
    };
}
