/*
 * Collects meeting feature switches as int flags, plus the current background id string and a list
 * of background sources, and serializes all of them through Parcels. The Parcel constructor and
 * writeToParcel walk the same twenty-one fields in one fixed order. A new field has to be added at
 * the same position in both, or every later value shifts.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 自定义扩展功能列表
 */
public class MeetExtend implements Parcelable {

    public int isAllowToLeave;   //是否允许成员自行离开（签到），默认回不允许
    public int isAllowUnmuteSelf;   //是否允许成员自行解除静音，默认回不允许
    public int isLockMeet;   //是否锁定会议
    public int isMuteAll;  //是否全体静音
    public int isAllowExitChat;   //是否允许退出点对点聊天
    public int isCloseVideoAll;  //是否全体禁视频
    public int isAllowVideoSelf;   //是否允许自己开视频
    public int isCloseScreenAll;   //是否全体禁共享桌面
    /**
     * The only declared constructor reads every field from the Parcel. So this default of 1, and
     * the ones on isAllowStudentShare, memberIntoMute, isAllowStudentJoinBeforeTeacher and
     * isAllowTeacherEndMeet, are replaced by whatever the Parcel holds.
     */
    public int isAllowScreenSelf = 1;  //是否允许自己共享桌面
    public int waterMark;  //是否打开水印
    public int dynamicWaterMark;  //会议水印（0为静态水印，1为动态水印）
    /**
     * This is a plain string, while roomBgList holds MeetRoomBg objects. MeetRoomBgData keeps its
     * current background as a full MeetRoomBg instead.
     */
    public String roomBgNow; //当前生效背景
    public List<MeetRoomBg> roomBgList; //会议背景源
    public int onWaitRoom;  //1：开启等候室；0：关闭等候室；
    public int isAllowStudentHandsUpSpeak;    //是否开启举手发言
    public int isAllowStudentHandsUpVideo;   //是否开启举手上台
    public int isAllowStudentHandsUpShare;   //是否开启举手桌面共享
    public int isAllowStudentShare = 1;  //是否所有人开启共享桌面
    public int memberIntoMute = 1;  // 加入会议的成员是否静音，默认静音（1）
    public int isAllowStudentJoinBeforeTeacher = 1;   //是否允许学生在老师开会前加入会议

    public int isAllowTeacherEndMeet = 1;   //是否允许老师结束会议

    /**
     * The string and the typed list sit twelfth and thirteenth in the stream, between runs of
     * ints. A mismatch there shifts every flag after it.
     */
    public MeetExtend(Parcel in) {
        isAllowToLeave = in.readInt();
        isAllowUnmuteSelf = in.readInt();
        isLockMeet = in.readInt();
        isMuteAll = in.readInt();
        isAllowExitChat = in.readInt();
        isCloseVideoAll = in.readInt();
        isAllowVideoSelf = in.readInt();
        isCloseScreenAll = in.readInt();
        isAllowScreenSelf = in.readInt();
        waterMark = in.readInt();
        dynamicWaterMark = in.readInt();
        roomBgNow = in.readString();
        // Rebuilt through MeetRoomBg.CREATOR. A list written as null comes back null.
        roomBgList = in.createTypedArrayList(MeetRoomBg.CREATOR);
        onWaitRoom = in.readInt();
        isAllowStudentHandsUpSpeak = in.readInt();
        isAllowStudentHandsUpVideo = in.readInt();
        isAllowStudentHandsUpShare = in.readInt();
        isAllowStudentShare = in.readInt();
        memberIntoMute = in.readInt();
        isAllowStudentJoinBeforeTeacher = in.readInt();
        isAllowTeacherEndMeet = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isAllowToLeave);
        dest.writeInt(isAllowUnmuteSelf);
        dest.writeInt(isLockMeet);
        dest.writeInt(isMuteAll);
        dest.writeInt(isAllowExitChat);
        dest.writeInt(isCloseVideoAll);
        dest.writeInt(isAllowVideoSelf);
        dest.writeInt(isCloseScreenAll);
        dest.writeInt(isAllowScreenSelf);
        dest.writeInt(waterMark);
        dest.writeInt(dynamicWaterMark);
        dest.writeString(roomBgNow);
        dest.writeTypedList(roomBgList);
        dest.writeInt(onWaitRoom);
        dest.writeInt(isAllowStudentHandsUpSpeak);
        dest.writeInt(isAllowStudentHandsUpVideo);
        dest.writeInt(isAllowStudentHandsUpShare);
        dest.writeInt(isAllowStudentShare);
        dest.writeInt(memberIntoMute);
        dest.writeInt(isAllowStudentJoinBeforeTeacher);
        dest.writeInt(isAllowTeacherEndMeet);
    }

    /**
     * Parcel unmarshalling uses this to rebuild MeetExtend through its Parcel constructor.
     */
    public static final Creator<MeetExtend> CREATOR = new Creator<MeetExtend>() {
        @Override
        public MeetExtend createFromParcel(Parcel source) {
            return new MeetExtend(source);
        }

        @Override
        public MeetExtend[] newArray(int size) {
            return new MeetExtend[size];
        }
    };
}
