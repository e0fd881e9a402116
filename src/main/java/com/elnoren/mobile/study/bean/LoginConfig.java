/*
 * Carries one int and two booleans across Parcel boundaries, with plain getters and setters and no
 * validation. The Parcel constructor and writeToParcel must keep the same field order, or values
 * land in the wrong fields.
 */
package com.elnoren.mobile.study.bean;

import android.os.Parcel;
import android.os.Parcelable;

// 登录配置（闪验和语音）
public class LoginConfig implements Parcelable {

    public int flashLoginByLocalPhoneNum;
    public boolean allowFlash;
    public boolean allowVoice;

    public int getFlashLoginByLocalPhoneNum() {
        return flashLoginByLocalPhoneNum;
    }

    public boolean isAllowFlash() {
        return allowFlash;
    }

    public boolean isAllowVoice() {
        return allowVoice;
    }

    public void setAllowFlash(boolean allowFlash) {
        this.allowFlash = allowFlash;
    }

    public void setAllowVoice(boolean allowVoice) {
        this.allowVoice = allowVoice;
    }

    public void setFlashLoginByLocalPhoneNum(int flashLoginByLocalPhoneNum) {
        this.flashLoginByLocalPhoneNum = flashLoginByLocalPhoneNum;
    }

    public LoginConfig() {
    }

    /**
     * Reads in the order writeToParcel writes: the int, then each boolean as one byte, where any
     * nonzero byte means true.
     */
    public LoginConfig(Parcel in) {
        flashLoginByLocalPhoneNum = in.readInt();
        allowFlash = in.readByte() != 0;
        allowVoice = in.readByte() != 0;
    }

    public static final Creator<LoginConfig> CREATOR = new Creator<LoginConfig>() {
        @Override
        public LoginConfig createFromParcel(Parcel in) {
            return new LoginConfig(in);
        }

        @Override
        public LoginConfig[] newArray(int size) {
            return new LoginConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(flashLoginByLocalPhoneNum);
        // Booleans are stored as the bytes 1 or 0 so the reading constructor can map them back.
        dest.writeByte((byte) (allowFlash ? 1 : 0));
        dest.writeByte((byte) (allowVoice ? 1 : 0));
    }

}
