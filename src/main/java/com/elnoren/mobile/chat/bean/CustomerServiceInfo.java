/*
 * Holds a customer-service robot profile as seventeen strings that move through an Android Parcel.
 * The strings include ids, nickname, name, title, avatar, channel, uid, the fields visitorNum,
 * cvsNum, cvsMsgNum and qaNum, a unit id, and the values disable, isSelect, qkg and qfx. The
 * parcel order is id, robotId, robotNickname, robotName, robotTitle, avatar, channel, robotUid,
 * visitorNum, cvsNum, cvsMsgNum, qaNum, unitId, disable, isSelect, qkg, qfx. This differs from the
 * alphabetical order in which the fields are declared, so only the constructor and writeToParcel
 * define it. Even the Num fields and disable or isSelect are typed as String, so any numeric or
 * yes/no use must parse their text first.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerServiceInfo implements Parcelable {
    /**
     * These fields are declared alphabetically, but that is not the order they take in the parcel;
     * see the constructor.
     */
    public String avatar;
    public String channel;
    public String cvsMsgNum;
    public String cvsNum;
    public String disable;
    public String id;
    public String isSelect;
    public String qaNum;
    public String qfx;
    public String qkg;
    public String robotId;
    public String robotName;
    public String robotNickname;
    public String robotTitle;
    public String robotUid;
    public String unitId;
    public String visitorNum;

    /**
     * Because every field is a string, a misordered read raises no error and values silently land
     * in the wrong fields. For example, swapping the robotName and robotNickname lines would
     * exchange those two values. Adding a field means inserting one readString here and one
     * writeString at the same position in writeToParcel.
     */
    public CustomerServiceInfo(Parcel in) {
        id = in.readString();
        robotId = in.readString();
        robotNickname = in.readString();
        robotName = in.readString();
        robotTitle = in.readString();
        avatar = in.readString();
        channel = in.readString();
        robotUid = in.readString();
        visitorNum = in.readString();
        cvsNum = in.readString();
        cvsMsgNum = in.readString();
        qaNum = in.readString();
        unitId = in.readString();
        disable = in.readString();
        isSelect = in.readString();
        qkg = in.readString();
        qfx = in.readString();
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChannel() {
        return channel;
    }

    public String getCvsMsgNum() {
        return cvsMsgNum;
    }

    public String getCvsNum() {
        return cvsNum;
    }

    public String getDisable() {
        return disable;
    }

    public String getId() {
        return id;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public String getQaNum() {
        return qaNum;
    }

    public String getQfx() {
        return qfx;
    }

    public String getQkg() {
        return qkg;
    }

    public String getRobotId() {
        return robotId;
    }

    public String getRobotName() {
        return robotName;
    }

    public String getRobotNickname() {
        return robotNickname;
    }

    public String getRobotTitle() {
        return robotTitle;
    }

    public String getRobotUid() {
        return robotUid;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getVisitorNum() {
        return visitorNum;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCvsMsgNum(String cvsMsgNum) {
        this.cvsMsgNum = cvsMsgNum;
    }

    public void setCvsNum(String cvsNum) {
        this.cvsNum = cvsNum;
    }

    public void setDisable(String disable) {
        this.disable = disable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public void setQaNum(String qaNum) {
        this.qaNum = qaNum;
    }

    public void setQfx(String qfx) {
        this.qfx = qfx;
    }

    public void setQkg(String qkg) {
        this.qkg = qkg;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public void setRobotNickname(String robotNickname) {
        this.robotNickname = robotNickname;
    }

    public void setRobotTitle(String robotTitle) {
        this.robotTitle = robotTitle;
    }

    public void setRobotUid(String robotUid) {
        this.robotUid = robotUid;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setVisitorNum(String visitorNum) {
        this.visitorNum = visitorNum;
    }

    /**
     * The framework finds this by the name CREATOR. createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<CustomerServiceInfo> CREATOR = new Creator<CustomerServiceInfo>() {
        @Override
        public CustomerServiceInfo createFromParcel(Parcel in) {
            return new CustomerServiceInfo(in);
        }

        @Override
        public CustomerServiceInfo[] newArray(int size) {
            return new CustomerServiceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format. It must match the constructor's seventeen reads
        // position for position.
        dest.writeString(id);
        dest.writeString(robotId);
        dest.writeString(robotNickname);
        dest.writeString(robotName);
        dest.writeString(robotTitle);
        dest.writeString(avatar);
        dest.writeString(channel);
        dest.writeString(robotUid);
        dest.writeString(visitorNum);
        dest.writeString(cvsNum);
        dest.writeString(cvsMsgNum);
        dest.writeString(qaNum);
        dest.writeString(unitId);
        dest.writeString(disable);
        dest.writeString(isSelect);
        dest.writeString(qkg);
        dest.writeString(qfx);
    }
}
