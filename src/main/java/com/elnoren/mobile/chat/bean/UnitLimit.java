/*
 * Holds three per-unit messaging limits. Each limit is a numeric limit, a count of times and a
 * warning text, covering bulk-message count, bulk-message recipient count and QR-code same-chat.
 * writeToParcel and the Parcel constructor handle the nine fields in one fixed order. Because the
 * Parcel constructor is the only constructor declared, instances are built only from a Parcel, for
 * example through CREATOR.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/*
    功能：单位管理的三种消息限制
 */
public class UnitLimit implements Parcelable {
    public int msgNum;     //群发消息个数
    public int msgNumTime; //群发消息次数消息的限制次数
    public String msgNumMsg;   //超过群发消息个数时的警告信息
    public int msgPerson;   //接收群发消息人数
    public String msgPersonMsg;    //超过群发消息人数时的警告信息
    public int msgPersonTime;  //群发消息人数消息的限制次数
    public int msgQR;      //二维码限制
    public String msgQRMsg;        //二维码同聊警告
    /**
     * The QR-code counterpart of msgNumTime and msgPersonTime; it is the last value written to the
     * Parcel.
     */
    public int msgQRTime;

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public int getMsgNumTime() {
        return msgNumTime;
    }

    public void setMsgNumTime(int msgNumTime) {
        this.msgNumTime = msgNumTime;
    }

    public String getMsgNumMsg() {
        return msgNumMsg;
    }

    public void setMsgNumMsg(String msgNumMsg) {
        this.msgNumMsg = msgNumMsg;
    }

    public int getMsgPerson() {
        return msgPerson;
    }

    public void setMsgPerson(int msgPerson) {
        this.msgPerson = msgPerson;
    }

    public String getMsgPersonMsg() {
        return msgPersonMsg;
    }

    public void setMsgPersonMsg(String msgPersonMsg) {
        this.msgPersonMsg = msgPersonMsg;
    }

    public int getMsgPersonTime() {
        return msgPersonTime;
    }

    public void setMsgPersonTime(int msgPersonTime) {
        this.msgPersonTime = msgPersonTime;
    }

    public int getMsgQR() {
        return msgQR;
    }

    public void setMsgQR(int msgQR) {
        this.msgQR = msgQR;
    }

    public String getMsgQRMsg() {
        return msgQRMsg;
    }

    public void setMsgQRMsg(String msgQRMsg) {
        this.msgQRMsg = msgQRMsg;
    }

    public int getMsgQRTime() {
        return msgQRTime;
    }

    public void setMsgQRTime(int msgQRTime) {
        this.msgQRTime = msgQRTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings interleave here (int, int, string, int, string, int, int, string, int).
        // The constructor must read the same types in the same sequence, because a mismatch reads
        // string data as an int and misaligns every later field.
        dest.writeInt(msgNum);
        dest.writeInt(msgNumTime);
        dest.writeString(msgNumMsg);
        dest.writeInt(msgPerson);
        dest.writeString(msgPersonMsg);
        dest.writeInt(msgPersonTime);
        dest.writeInt(msgQR);
        dest.writeString(msgQRMsg);
        dest.writeInt(msgQRTime);
    }

    public static final Parcelable.Creator<UnitLimit> CREATOR = new Parcelable.Creator<UnitLimit>() {
        @Override
        public UnitLimit createFromParcel(Parcel source) {
            return new UnitLimit(source);
        }

        @Override
        public UnitLimit[] newArray(int size) {
            return new UnitLimit[size];
        }
    };

    /**
     * Each group of three reads (limit, count of times, warning text) here matches one group
     * written by writeToParcel.
     */
    public UnitLimit(Parcel in) {
        msgNum = in.readInt();
          msgNumTime = in.readInt();
         msgNumMsg = in.readString();
         msgPerson = in.readInt();
         msgPersonMsg = in.readString();
         msgPersonTime = in.readInt();
         msgQR = in.readInt();
         msgQRMsg = in.readString();
         msgQRTime = in.readInt();
    }
}
