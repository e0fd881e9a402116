/*
 * Input for submitting or correcting a punch. It holds the location as Baidu BDLocation and
 * PoiInfo, a remark, WiFi and face data, and an optional PunchRecord. Setters fill it field by
 * field, and isUpdatePunch derives the update case from updatePunchPosition. writeToParcel and the
 * Parcel constructor transfer all thirteen fields in one shared order that starts with
 * updatePunchPosition instead of following the declarations, so a new field must be added at the
 * same place on both sides.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;

public class PunchParams implements Parcelable {
    public boolean abnormalPunch;
    public String remark;
    public String objectId;
    public BDLocation bdLocation;
    public PoiInfo poiInfo;
    public int updatePunchPosition = -1; //修正打卡数据的打卡的位置 -1代表非更新打卡数据
    public boolean showIcon; //更新打卡框显示打卡状态
    public int duty;
    public int seq;
    public PunchRecord punchRecord;

    /**
     * Unlike updatePunchPosition this field has no initializer, so a new instance holds 0 here
     * until setShouldPunchPosition is called.
     */
    public int shouldPunchPosition; //应该打卡的位置 -1代表该处设置了签到时间
    public boolean wiFiPunch; //wifi签到
    public String facePictureBase64; //人脸识别 经转码之后的图片

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    public boolean isAbnormalPunch() {
        return abnormalPunch;
    }

    public void setAbnormalPunch(boolean abnormalPunch) {
        this.abnormalPunch = abnormalPunch;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public int getUpdatePunchPosition() {
        return updatePunchPosition;
    }

    public void setUpdatePunchPosition(int updatePunchPosition) {
        this.updatePunchPosition = updatePunchPosition;
    }

    /**
     * True for any value other than the -1 default, so position 0 counts as an update; setting the
     * position back to -1 turns the object into a new punch again.
     */
    public boolean isUpdatePunch() {
        return updatePunchPosition != -1;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public PunchRecord getPunchRecord() {
        return punchRecord;
    }

    public void setPunchRecord(PunchRecord punchRecord) {
        this.punchRecord = punchRecord;
    }

    public void setShouldPunchPosition(int shouldPunchPosition) {
        this.shouldPunchPosition = shouldPunchPosition;
    }

    public boolean isWiFiPunch() {
        return wiFiPunch;
    }

    public void setWiFiPunch(boolean wiFiPunch) {
        this.wiFiPunch = wiFiPunch;
    }

    public String getFacePictureBase64() {
        return facePictureBase64;
    }

    public void setFacePictureBase64(String facePictureBase64) {
        this.facePictureBase64 = facePictureBase64;
    }

    /**
     * A new instance has updatePunchPosition -1, meaning not an update, and every other field at
     * its Java default.
     */
    public PunchParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.updatePunchPosition);
        // Booleans go out as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.abnormalPunch ? (byte) 1 : (byte) 0);
        dest.writeString(this.remark);
        dest.writeString(this.objectId);
        // BDLocation, PoiInfo and PunchRecord are nested Parcelables, each read back with its own
        // class's loader; a null value is written as a null marker and comes back as null.
        dest.writeParcelable(this.bdLocation, flags);
        dest.writeParcelable(this.poiInfo, flags);
        dest.writeByte(this.showIcon ? (byte) 1 : (byte) 0);
        dest.writeInt(this.duty);
        dest.writeInt(this.seq);
        dest.writeParcelable(this.punchRecord, flags);
        dest.writeInt(this.shouldPunchPosition);
        dest.writeByte(this.wiFiPunch ? (byte) 1 : (byte) 0);
        // The Base64 face image travels inside the parcel as a plain string, so its full length
        // adds to the parcel size.
        dest.writeString(this.facePictureBase64);
    }

    public PunchParams(Parcel in) {
        // Must mirror writeToParcel step for step, because reading any field out of order shifts
        // every later read and assigns values to the wrong fields.
        this.updatePunchPosition = in.readInt();
        this.abnormalPunch = in.readByte() != 0;
        this.remark = in.readString();
        this.objectId = in.readString();
        this.bdLocation = in.readParcelable(BDLocation.class.getClassLoader());
        this.poiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
        this.showIcon = in.readByte() != 0;
        this.duty = in.readInt();
        this.seq = in.readInt();
        this.punchRecord = in.readParcelable(PunchRecord.class.getClassLoader());
        this.shouldPunchPosition = in.readInt();
        this.wiFiPunch = in.readByte() != 0;
        this.facePictureBase64 = in.readString();
    }

    public static final Creator<PunchParams> CREATOR = new Creator<PunchParams>() {
        @Override
        public PunchParams createFromParcel(Parcel source) {
            return new PunchParams(source);
        }

        @Override
        public PunchParams[] newArray(int size) {
            return new PunchParams[size];
        }
    };
}
