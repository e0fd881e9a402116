/*
 * Carries a message with an integer id, text, a uuid, a value and a list of MsgHref links, and can
 * be passed through a Parcel. The list is written with writeTypedList and read back with
 * createTypedArrayList using MsgHref.CREATOR. Each element is therefore flattened by
 * MsgHref.writeToParcel and rebuilt by its Parcel constructor. readFromParcel and the Parcel
 * constructor perform the same reads in the same order as writeToParcel.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SenType implements Parcelable {
    public int id;
    public String msg;
    public String uuid;
    public String value;
    public List<MsgHref> msgHref;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<MsgHref> getMsgHref() {
        return msgHref;
    }

    public void setMsgHref(List<MsgHref> msgHref) {
        this.msgHref = msgHref;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(msg);
        dest.writeString(uuid);
        dest.writeString(value);
        // writeTypedList records a null list as null, so a null msgHref comes back as null rather
        // than as an empty list.
        dest.writeTypedList(msgHref);
    }

    public void readFromParcel(Parcel in) {
        id = in.readInt();
        msg = in.readString();
        uuid = in.readString();
        value = in.readString();
        // Replaces any existing msgHref with a freshly built list instead of appending to the old
        // one.
        msgHref = in.createTypedArrayList(MsgHref.CREATOR);
    }

    public static final Parcelable.Creator<SenType> CREATOR = new Parcelable.Creator<SenType>() {
        @Override
        public SenType createFromParcel(Parcel source) {
            return new SenType(source);
        }

        @Override
        public SenType[] newArray(int size) {
            return new SenType[size];
        }
    };

    public SenType() {

    }

    public SenType(Parcel in) {
        id = in.readInt();
        msg = in.readString();
        uuid = in.readString();
        value = in.readString();
        msgHref = in.createTypedArrayList(MsgHref.CREATOR);
    }
}
