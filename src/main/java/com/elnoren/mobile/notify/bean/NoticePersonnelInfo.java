/*
 * Describes one notice participant and parcels it for Android IPC. It holds user, circle,
 * department, class and chat-room ids, plus a type, an identity code, an avatar and an extension
 * string. Three routines share one field order: writeToParcel, the Parcel constructor, and
 * readFromParcel. readFromParcel refills an existing instance instead of creating a new one. A
 * field added or reordered in one routine must change in all three, or later reads shift and
 * return the wrong values.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticePersonnelInfo implements Parcelable {
    public String name;            //name：姓名
    public String puid;            //puid：用户ID
    public String circleId;        //circleId：圈子ID
    public String deptId;          //deptId：部门ID
    public String clazzId;         //clazzId：班级ID
    public int type;               //type：类型
    public int opt;                // opt：身份
    public String pic;             //pic：头像
    public String chatId;          //chatId，聊天室ID
    public String id;              //唯一id
    public String ext;             //ext 扩展字段

    public NoticePersonnelInfo() {
    }

    public String getChatId() {
        return chatId;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOpt() {
        return opt;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public int getType() {
        return type;
    }

    /**
     * Mirrors the Parcel constructor so that an object that already exists can be filled in place.
     * The Parcel must be positioned at the start of data written by writeToParcel, because each
     * read takes the next value in turn.
     */
    public void readFromParcel(Parcel source) {
        this.name = source.readString();
        this.puid = source.readString();
        this.circleId = source.readString();
        this.deptId = source.readString();
        this.clazzId = source.readString();
        this.type = source.readInt();
        this.opt = source.readInt();
        this.pic = source.readString();
        this.chatId = source.readString();
        this.id = source.readString();
        this.ext = source.readString();
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.puid);
        dest.writeString(this.circleId);
        dest.writeString(this.deptId);
        dest.writeString(this.clazzId);
        dest.writeInt(this.type);
        dest.writeInt(this.opt);
        dest.writeString(this.pic);
        dest.writeString(this.chatId);
        dest.writeString(this.id);
        dest.writeString(this.ext);
    }

    /**
     * CREATOR calls this constructor. It must stay in step with both readFromParcel and
     * writeToParcel.
     */
    public NoticePersonnelInfo(Parcel in) {
        this.name = in.readString();
        this.puid = in.readString();
        this.circleId = in.readString();
        this.deptId = in.readString();
        this.clazzId = in.readString();
        this.type = in.readInt();
        this.opt = in.readInt();
        this.pic = in.readString();
        this.chatId = in.readString();
        this.id = in.readString();
        this.ext = in.readString();
    }

    /**
     * The framework finds this field by its name CREATOR, so it must stay public, static and
     * final.
     */
    public static final Creator<NoticePersonnelInfo> CREATOR = new Creator<NoticePersonnelInfo>() {
        @Override
        public NoticePersonnelInfo createFromParcel(Parcel source) {
            return new NoticePersonnelInfo(source);
        }

        @Override
        public NoticePersonnelInfo[] newArray(int size) {
            return new NoticePersonnelInfo[size];
        }
    };
}
