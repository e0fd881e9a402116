package com.elnoren.mobile.study.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country or region calling code, as read from the nationalcode.json asset: the code without
 * "+", its English and Chinese names, the pinyin initials and the full pinyin of the Chinese name.
 * Section headers of the code list are entries with only an indicator (the letter) and no code.
 */
public class NationalCode implements Parcelable {

    public String code;
    public String en;
    public String zh;
    public String initials;
    public String pinyin;
    public String indicator;

    public NationalCode() {
    }

    public NationalCode(String code, String en, String zh, String initials) {
        this.code = code;
        this.en = en;
        this.zh = zh;
        this.initials = initials;
    }

    protected NationalCode(Parcel in) {
        code = in.readString();
        en = in.readString();
        zh = in.readString();
        initials = in.readString();
        pinyin = in.readString();
        indicator = in.readString();
    }

    public static final Creator<NationalCode> CREATOR = new Creator<NationalCode>() {
        @Override
        public NationalCode createFromParcel(Parcel in) {
            return new NationalCode(in);
        }

        @Override
        public NationalCode[] newArray(int size) {
            return new NationalCode[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(en);
        dest.writeString(zh);
        dest.writeString(initials);
        dest.writeString(pinyin);
        dest.writeString(indicator);
    }
}
