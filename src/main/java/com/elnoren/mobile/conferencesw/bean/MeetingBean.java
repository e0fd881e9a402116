/*
 * Holds one meeting's settings and links as public fields and moves them between Android
 * components through a Parcel. The Parcel constructor and writeToParcel must walk the fields in
 * the same sequence, which differs from the declaration order. Nested meeting objects travel as
 * Parcelables of their own. CREATOR is what Parcel and Intent extras use to rebuild an instance
 * from that stream.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingBean implements Parcelable {

    public String puid;
    public String qrcode_url;
    public String qrcode;
    public String title;
    public String createrName;
    public String uuid;
    /**
     * These initial values are only field defaults. The class's one constructor reads every field
     * from the Parcel, so a rebuilt bean carries whatever the sender held, not 60, 10 or 5.
     */
    public int statInterval = 60;
    public int statTalkInterval = 10;
    public int sharePointerInterval = 5;
    public String statPointerURL;
    public String statTalkPointerURL;
    public String sharePointerURL;
    public String feedbackUrl;
    public int id;
    public int hosterLimit = 10000;
    public int compareMemLimit = 500;
    public int compareChosenMemLimit = 500;
    public MeetClass meetClass;
    public MeetExtend meetExtend;
    public MeetForward forwardCon;
    public MeetAuth meetAuth;
    public String tokens;
    public int sdkType;
    public MeetGroupInfo groupInfo;
    public int filterVolume = 20;
    public RecordData recordData;
    public int bind;
    public String jobUrl;
    public boolean jumpMiddlePage;
    public String shortLink;

    /**
     * Reads in exactly the order writeToParcel writes: six strings, then seven ints with id right
     * after sharePointerInterval, then four URL strings, then four Parcelables, and so on. Moving
     * or adding a read without the matching write shifts every later value into the wrong field.
     */
    public MeetingBean(Parcel in) {
        puid = in.readString();
        qrcode_url = in.readString();
        qrcode = in.readString();
        title = in.readString();
        createrName = in.readString();
        uuid = in.readString();
        statInterval = in.readInt();
        statTalkInterval = in.readInt();
        sharePointerInterval = in.readInt();
        id = in.readInt();
        hosterLimit = in.readInt();
        compareMemLimit = in.readInt();
        compareChosenMemLimit = in.readInt();
        statPointerURL = in.readString();
        statTalkPointerURL = in.readString();
        sharePointerURL = in.readString();
        feedbackUrl = in.readString();
        // Each nested object is read with its own class's loader so the framework can find its
        // CREATOR. A null written by writeParcelable comes back as null.
        meetClass = in.readParcelable(MeetClass.class.getClassLoader());
        meetExtend = in.readParcelable(MeetExtend.class.getClassLoader());
        forwardCon = in.readParcelable(MeetForward.class.getClassLoader());
        meetAuth = in.readParcelable(MeetAuth.class.getClassLoader());
        tokens = in.readString();
        sdkType = in.readInt();
        groupInfo = in.readParcelable(MeetGroupInfo.class.getClassLoader());
        recordData = in.readParcelable(RecordData.class.getClassLoader());
        filterVolume = in.readInt();
        bind = in.readInt();
        jobUrl = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, matching writeByte in
        // writeToParcel.
        jumpMiddlePage = in.readByte() != 0;
        shortLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(qrcode_url);
        dest.writeString(qrcode);
        dest.writeString(title);
        dest.writeString(createrName);
        dest.writeString(uuid);
        dest.writeInt(statInterval);
        dest.writeInt(statTalkInterval);
        dest.writeInt(sharePointerInterval);
        dest.writeInt(id);
        dest.writeInt(hosterLimit);
        dest.writeInt(compareMemLimit);
        dest.writeInt(compareChosenMemLimit);
        dest.writeString(statPointerURL);
        dest.writeString(statTalkPointerURL);
        dest.writeString(sharePointerURL);
        dest.writeString(feedbackUrl);
        dest.writeParcelable(meetClass, flags);
        dest.writeParcelable(meetExtend, flags);
        dest.writeParcelable(forwardCon, flags);
        dest.writeParcelable(meetAuth, flags);
        dest.writeString(tokens);
        dest.writeInt(sdkType);
        dest.writeParcelable(groupInfo, flags);
        dest.writeParcelable(recordData, flags);
        // filterVolume is written after recordData, not where it is declared, to mirror the read
        // in the constructor.
        dest.writeInt(filterVolume);
        dest.writeInt(bind);
        dest.writeString(jobUrl);
        dest.writeByte((byte) (jumpMiddlePage ? 1 : 0));
        dest.writeString(shortLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetingBean> CREATOR = new Creator<MeetingBean>() {
        @Override
        public MeetingBean createFromParcel(Parcel in) {
            return new MeetingBean(in);
        }

        @Override
        public MeetingBean[] newArray(int size) {
            return new MeetingBean[size];
        }
    };

}
