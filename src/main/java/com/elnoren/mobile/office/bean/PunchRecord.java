/*
 * Holds a single attendance record together with the day's punch settings: who punched, the
 * address and clockinLngLat strings, WiFi MAC and name, the timestamps, and the schedule times and
 * rules stored alongside them. The no-arg constructor sets defaults for sign, status and
 * punchTimeStr, while the Parcel constructor bypasses those defaults and takes every value from
 * the parcel. writeToParcel and the Parcel constructor move all 43 fields in one fixed order that
 * differs from the declaration order, so the two must be edited together. getPunchTimeArray is the
 * only method that computes anything: it splits punchTimeStr on commas.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PunchRecord implements Parcelable {
    public String uname;
    public String remark;
    public String clockinAddress;
    /**
     * clockinDate, inserttime and updatetime are longs and go through writeLong and readLong;
     * changing any of them to int would shift every later read by four bytes.
     */
    public long clockinDate;
    public String clockinLngLat;
    /**
     * id is an int while objectId is a String; both are carried, but nothing in this class ties
     * them together.
     */
    public int id;
    public long inserttime;
    public long updatetime;
    public String deptId;
    public String wifiMac;
    public String wifiName;
    /**
     * A String here, unlike the int uid in PunchBean, so the two cannot be used interchangeably
     * without conversion.
     */
    public String uid;
    /**
     * datetime is a String kept separately from the long clockinDate; this class does not relate
     * the two.
     */
    public String datetime;
    public int rate;
    public int duty;
    public String device;
    public String msign;
    public int automatic;
    public int code;                  //1代表非考勤人员
    public String settingTime;
    public String objectId;
    public String enc;
    /**
     * Starts at -1 from the no-arg constructor rather than at 0.
     */
    public int status;
    /**
     * There is no setter. The no-arg constructor sets officeApp and the parcel path restores
     * whatever value was sent, though the public field can still be assigned directly.
     */
    public String sign;
    public int seq;
    public int valid;
    public String picture;
    public int punchGroupId;
    public int punchResult = 0;
    public int abnormalPunchTime; //允许补卡次数
    public String punchSchedule; //打卡计划
    public int punchBeforeTime; //提前多久可以打卡
    public int hasNoonBreak; //有没有中午休息时间
    /**
     * The schedule times are opaque strings: nothing here parses or validates them, and their
     * parcel order is not their declaration order.
     */
    public String startTime;
    public String endTime;
    public String secondEndTime;
    public String secondStartTime;
    public String thirdEndTime;
    public String thirdStartTime;
    public String breakEndTime;
    public String breakStartTime;
    public String facePicture; //当天的人脸识别图片
    /**
     * Comma-separated list read by getPunchTimeArray; the no-arg constructor sets it to an empty
     * string.
     */
    public String punchTimeStr;

    /**
     * Only this constructor applies these defaults; records built from a Parcel get sign, status
     * and punchTimeStr from the parcel instead, which may carry null or other values.
     */
    public PunchRecord() {
        this.sign = "officeApp";
        this.status = -1;
        this.punchTimeStr = "";
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public String getClockinAddress() {
        return clockinAddress;
    }

    public void setClockinAddress(String clockinAddress) {
        this.clockinAddress = clockinAddress;
    }

    public long getClockinDate() {
        return clockinDate;
    }

    public void setClockinDate(long clockinDate) {
        this.clockinDate = clockinDate;
    }

    public String getClockinLngLat() {
        return clockinLngLat;
    }

    public void setClockinLngLat(String clockinLngLat) {
        this.clockinLngLat = clockinLngLat;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getMsign() {
        return msign;
    }

    public void setMsign(String msign) {
        this.msign = msign;
    }

    public int getAutomatic() {
        return automatic;
    }

    public void setAutomatic(int automatic) {
        this.automatic = automatic;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(String settingTime) {
        this.settingTime = settingTime;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getEnc() {
        return enc;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSign() {
        return sign;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getPunchGroupId() {
        return punchGroupId;
    }

    public void setPunchGroupId(int punchGroupId) {
        this.punchGroupId = punchGroupId;
    }

    public int getPunchResult() {
        return punchResult;
    }

    public void setPunchResult(int punchResult) {
        this.punchResult = punchResult;
    }

    public int getAbnormalPunchTime() {
        return abnormalPunchTime;
    }

    public void setAbnormalPunchTime(int abnormalPunchTime) {
        this.abnormalPunchTime = abnormalPunchTime;
    }

    public String getPunchSchedule() {
        return punchSchedule;
    }

    public void setPunchSchedule(String punchSchedule) {
        this.punchSchedule = punchSchedule;
    }

    public int getPunchBeforeTime() {
        return punchBeforeTime;
    }

    public void setPunchBeforeTime(int punchBeforeTime) {
        this.punchBeforeTime = punchBeforeTime;
    }


    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSecondEndTime() {
        return secondEndTime;
    }

    public void setSecondEndTime(String secondEndTime) {
        this.secondEndTime = secondEndTime;
    }

    public String getSecondStartTime() {
        return secondStartTime;
    }

    public void setSecondStartTime(String secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public String getThirdEndTime() {
        return thirdEndTime;
    }

    public void setThirdEndTime(String thirdEndTime) {
        this.thirdEndTime = thirdEndTime;
    }

    public String getThirdStartTime() {
        return thirdStartTime;
    }

    public void setThirdStartTime(String thirdStartTime) {
        this.thirdStartTime = thirdStartTime;
    }

    public int getHasNoonBreak() {
        return hasNoonBreak;
    }

    public void setHasNoonBreak(int hasNoonBreak) {
        this.hasNoonBreak = hasNoonBreak;
    }

    public String getBreakEndTime() {
        return breakEndTime;
    }

    public void setBreakEndTime(String breakEndTime) {
        this.breakEndTime = breakEndTime;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public void setBreakStartTime(String breakStartTime) {
        this.breakStartTime = breakStartTime;
    }

    public String getFacePicture() {
        return facePicture;
    }

    public void setFacePicture(String facePicture) {
        this.facePicture = facePicture;
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
    }

    public void setPunchTimeStr(String punchTimeStr) {
        this.punchTimeStr = punchTimeStr;
    }

    /**
     * String.split drops trailing empty entries, so "09:00,18:00," gives two elements, while the
     * empty default gives a one-element array holding "". A null punchTimeStr, which can follow
     * setPunchTimeStr(null) or a parcel that carried null, throws NullPointerException.
     */
    public String[] getPunchTimeArray() {
        return punchTimeStr.split(",");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 43 values, and the Parcel constructor consumes them in the same sequence with
     * matching types, so reordering or retyping any one line here needs the identical change
     * there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uname);
        dest.writeString(this.remark);
        dest.writeString(this.clockinAddress);
        dest.writeLong(this.clockinDate);
        dest.writeString(this.clockinLngLat);
        dest.writeInt(this.id);
        dest.writeLong(this.inserttime);
        dest.writeLong(this.updatetime);
        dest.writeString(this.deptId);
        dest.writeString(this.wifiMac);
        dest.writeString(this.wifiName);
        dest.writeString(this.uid);
        dest.writeString(this.datetime);
        dest.writeInt(this.rate);
        dest.writeInt(this.duty);
        dest.writeString(this.device);
        dest.writeString(this.msign);
        dest.writeInt(this.automatic);
        // This block writes objectId, enc, sign and then code, which departs from the declaration
        // order where code comes before objectId.
        dest.writeString(this.objectId);
        dest.writeString(this.enc);
        dest.writeString(this.sign);
        dest.writeInt(this.code);
        dest.writeString(this.settingTime);
        // status is followed by punchBeforeTime, which is declared much later; the reader follows
        // this sequence, not the declarations.
        dest.writeInt(this.status);
        dest.writeInt(this.punchBeforeTime);
        dest.writeInt(this.seq);
        dest.writeInt(this.valid);
        dest.writeString(this.picture);
        // punchResult and abnormalPunchTime go before punchSchedule and punchGroupId, matching the
        // reader but not the field list.
        dest.writeInt(this.punchResult);
        dest.writeInt(this.abnormalPunchTime);
        dest.writeString(this.punchSchedule);
        dest.writeInt(this.punchGroupId);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // For the second and third ranges the end time is written before the start time, the
        // reverse of the first range; the reader uses the same end-then-start order.
        dest.writeString(this.secondEndTime);
        dest.writeString(this.secondStartTime);
        dest.writeString(this.thirdEndTime);
        dest.writeString(this.thirdStartTime);
        dest.writeString(this.breakEndTime);
        dest.writeString(this.breakStartTime);
        // hasNoonBreak is written after the break times, although it is declared before them.
        dest.writeInt(this.hasNoonBreak);
        // punchTimeStr comes before facePicture here, reversing their declaration order; these two
        // values end both the write and the read sequence.
        dest.writeString(this.punchTimeStr);
        dest.writeString(this.facePicture);
    }

    /**
     * Each read must match the type of the write at the same step: readLong for the three long
     * fields, readInt for the int fields and readString for the strings.
     */
    public PunchRecord(Parcel in) {
        this.uname = in.readString();
        this.remark = in.readString();
        this.clockinAddress = in.readString();
        this.clockinDate = in.readLong();
        this.clockinLngLat = in.readString();
        this.id = in.readInt();
        this.inserttime = in.readLong();
        this.updatetime = in.readLong();
        this.deptId = in.readString();
        this.wifiMac = in.readString();
        this.wifiName = in.readString();
        this.uid = in.readString();
        this.datetime = in.readString();
        this.rate = in.readInt();
        this.duty = in.readInt();
        this.device = in.readString();
        this.msign = in.readString();
        this.automatic = in.readInt();
        this.objectId = in.readString();
        this.enc = in.readString();
        this.sign = in.readString();
        this.code = in.readInt();
        this.settingTime = in.readString();
        this.status = in.readInt();
        this.punchBeforeTime = in.readInt();
        this.seq = in.readInt();
        this.valid = in.readInt();
        this.picture = in.readString();
        this.punchResult = in.readInt();
        this.abnormalPunchTime = in.readInt();
        this.punchSchedule = in.readString();
        this.punchGroupId = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.secondEndTime = in.readString();
        this.secondStartTime = in.readString();
        this.thirdEndTime = in.readString();
        this.thirdStartTime = in.readString();
        this.breakEndTime = in.readString();
        this.breakStartTime = in.readString();
        this.hasNoonBreak = in.readInt();
        this.punchTimeStr = in.readString();
        this.facePicture = in.readString();
    }

    /**
     * Every parcel read of PunchRecord goes through this CREATOR, including the typed lists in
     * PunchRecordListBean and the nested parcelables in PunchBean and PunchParams.
     */
    public static final Creator<PunchRecord> CREATOR = new Creator<PunchRecord>() {
        @Override
        public PunchRecord createFromParcel(Parcel source) {
            return new PunchRecord(source);
        }

        @Override
        public PunchRecord[] newArray(int size) {
            return new PunchRecord[size];
        }
    };
}
