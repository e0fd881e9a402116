/*
 * Video size-limit settings passed to the album as a Parcelable.
 */
package com.elnoren.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoConfig implements Parcelable {
    /**
     * 200 << 20 is 200 × 1,048,576 = 209,715,200 bytes (200 MiB); the shift is computed as an int,
     * fits, and is then widened to long.
     */
    public static final long DEFAULT_LIMIT_SIZE = 200 << 20;

    public boolean supportLimitSize;
    public long maxLimitSize = DEFAULT_LIMIT_SIZE;

    public VideoConfig() {
    }

    /**
     * Only the flag is set; maxLimitSize keeps DEFAULT_LIMIT_SIZE.
     */
    public static VideoConfig create(boolean support) {
        VideoConfig config = new VideoConfig();
        config.supportLimitSize = support;
        return config;
    }

    /*byte*/
    public VideoConfig setMaxLimitSize(long limit) {
        this.maxLimitSize = limit;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte comes before the long; the Parcel constructor reads them in that same
        // order.
        dest.writeByte(this.supportLimitSize ? (byte) 1 : (byte) 0);
        dest.writeLong(this.maxLimitSize);
    }

    public VideoConfig(Parcel in) {
        this.supportLimitSize = in.readByte() != 0;
        this.maxLimitSize = in.readLong();
    }

    public static final Creator<VideoConfig> CREATOR = new Creator<VideoConfig>() {
        @Override
        public VideoConfig createFromParcel(Parcel source) {
            return new VideoConfig(source);
        }

        @Override
        public VideoConfig[] newArray(int size) {
            return new VideoConfig[size];
        }
    };
}
