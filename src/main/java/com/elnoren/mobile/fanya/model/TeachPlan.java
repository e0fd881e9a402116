/*
 * Plain data record for one teach-plan entry: titles, sort and type codes, timestamps kept as
 * strings, ids, a logo string and two counters, with getters, setters and Parcelable support.
 * writeToParcel flattens an instance and the Parcel constructor, reached through CREATOR, rebuilds
 * it. The two must therefore handle the same seventeen fields in the same order and with the same
 * types. Strings and ints are interleaved rather than grouped, which makes that pairing easy to
 * break when a field is added.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Silences unused-member warnings for the whole class, so accessors that no caller uses are not
 * flagged.
 */
@SuppressWarnings("unused")
public class TeachPlan implements Parcelable {

    public String tjTitle;
    public int pptChildActiveNum;
    public String updateTime;
    public int sort;
    public String typeTitle;
    public String title;
    public int type;
    public int shareType;
    public int topsign;
    public String pptUpdateTime;
    public int paid;
    public String logo;
    public String aid;
    public String createUid;
    public String pptObjectId;
    public String extraInfo;

    /**
     * Declared apart from the other fields, but it is still written last in writeToParcel and read
     * last in the Parcel constructor.
     */
    public int childFileNum;

    /**
     * Leaves every string null and every int 0 until setters or direct field writes fill them.
     */
    public TeachPlan() {
    }

    public String getAid() {
        return aid;
    }

    public int getChildFileNum() {
        return childFileNum;
    }

    public String getCreateUid() {
        return createUid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getLogo() {
        return logo;
    }

    public int getPaid() {
        return paid;
    }

    public int getPptChildActiveNum() {
        return pptChildActiveNum;
    }

    public String getPptObjectId() {
        return pptObjectId;
    }

    public String getPptUpdateTime() {
        return pptUpdateTime;
    }

    public int getShareType() {
        return shareType;
    }

    public int getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public int getTopsign() {
        return topsign;
    }

    public int getType() {
        return type;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setChildFileNum(int childFileNum) {
        this.childFileNum = childFileNum;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public void setPptChildActiveNum(int pptChildActiveNum) {
        this.pptChildActiveNum = pptChildActiveNum;
    }

    public void setPptObjectId(String pptObjectId) {
        this.pptObjectId = pptObjectId;
    }

    public void setPptUpdateTime(String pptUpdateTime) {
        this.pptUpdateTime = pptUpdateTime;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor, so no special marshalling
        // flag applies.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The sequence here is the wire format: for example tjTitle, then the int
        // pptChildActiveNum, then updateTime. The constructor must consume a string, an int and a
        // string in that same order, or every later read shifts and picks up the wrong value.
        parcel.writeString(tjTitle);
        parcel.writeInt(pptChildActiveNum);
        parcel.writeString(updateTime);
        parcel.writeInt(sort);
        parcel.writeString(typeTitle);
        parcel.writeString(title);
        parcel.writeInt(type);
        parcel.writeInt(shareType);
        parcel.writeInt(topsign);
        parcel.writeString(pptUpdateTime);
        parcel.writeInt(paid);
        parcel.writeString(logo);
        parcel.writeString(aid);
        parcel.writeString(createUid);
        parcel.writeString(pptObjectId);
        parcel.writeString(extraInfo);
        parcel.writeInt(childFileNum);
    }

    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild a plan
     * and newArray to size arrays when unparceling lists of plans.
     */
    public static final Parcelable.Creator<TeachPlan> CREATOR = new Parcelable.Creator<TeachPlan>() {

        @Override
        public TeachPlan createFromParcel(Parcel source) {
            return new TeachPlan(source);
        }

        @Override
        public TeachPlan[] newArray(int size) {
            return new TeachPlan[size];
        }

    };

    /**
     * Mirrors writeToParcel step by step; an extra or missing read here would misalign every field
     * after it, down to childFileNum at the end.
     */
    public TeachPlan(Parcel parcel) {
        tjTitle = parcel.readString();
        pptChildActiveNum = parcel.readInt();
        updateTime = parcel.readString();
        sort = parcel.readInt();
        typeTitle = parcel.readString();
        title = parcel.readString();
        type = parcel.readInt();
        shareType = parcel.readInt();
        topsign = parcel.readInt();
        pptUpdateTime = parcel.readString();
        paid = parcel.readInt();
        logo = parcel.readString();
        aid = parcel.readString();
        createUid = parcel.readString();
        pptObjectId = parcel.readString();
        extraInfo = parcel.readString();
        childFileNum = parcel.readInt();
    }

}
