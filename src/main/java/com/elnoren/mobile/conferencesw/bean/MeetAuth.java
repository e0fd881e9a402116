/*
 * Holds five int capability flags and copies them through Parcels as five ints in declaration
 * order. The only declared constructor reads from a Parcel. writeToParcel must keep the same field
 * order as that constructor.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 案例："authentication": {
        "autoRecord": "1",//是否是自动录制
        "shareFrameSet": 0,//是否开启辅流插帧
        "videoFrameSet": 1,//是否开启视频插帧
        "open": "1",//是否已开通音视频能力
        "translate": 1//是否开通翻译能力
    }
 */
public class MeetAuth implements Parcelable {
    public int autoRecord;  //0:否 1：是
    /**
     * This is the one flag with a third state, 2, so code that treats it as a plain on/off switch
     * loses that case.
     */
    public int shareFrameSet;   //0：不开启 1：开启 2：蒙层显示
    public int videoFrameSet;   //0：不开启 1：开启
    public int open;    //0：没开 1：开了
    public int translate;   //0：没开 1：开了

    /**
     * Reads autoRecord, shareFrameSet, videoFrameSet, open and translate in exactly the order
     * writeToParcel writes them.
     */
    public MeetAuth(Parcel in) {
        autoRecord = in.readInt();
        shareFrameSet = in.readInt();
        videoFrameSet = in.readInt();
        open = in.readInt();
        translate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(autoRecord);
        dest.writeInt(shareFrameSet);
        dest.writeInt(videoFrameSet);
        dest.writeInt(open);
        dest.writeInt(translate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a MeetAuth from a Parcel by delegating to the Parcel constructor.
     */
    public static final Creator<MeetAuth> CREATOR = new Creator<MeetAuth>() {
        @Override
        public MeetAuth createFromParcel(Parcel source) {
            return new MeetAuth(source);
        }

        @Override
        public MeetAuth[] newArray(int size) {
            return new MeetAuth[size];
        }
    };
}
