/*
 * Parcelable data of an invite-code check result. It holds a home configuration InviteCode, the
 * account key and the invite code, the new unit's dxfid, fid and name, a description and a field
 * name, a url, abandon and toolbar flags, a business type and ValidateCodeParams.
 * InviteCodeManager.startCompleteValue reads des, field and invitecode from it to fill the extras
 * of the completion screen. The two nested objects are written with writeParcelable, so InviteCode
 * and ValidateCodeParams must both be Parcelable. writeToParcel and the Parcel constructor handle
 * all fourteen fields in one shared order, and any new field must go into both at the same
 * position.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.login.ValidateCodeParams;

public class InviteCodeResultData implements Parcelable {

    /**
     * Nested InviteCode, written as a parcelable and read back with InviteCode's class loader.
     */
    public InviteCode homeConfig;
    public String accountkey;
    /**
     * startCompleteValue passes this value as the "inviteCode" extra.
     */
    public String invitecode;
    public int loginid;
    public String newdxfid;
    public int newfid;
    public String newfname;
    /**
     * startCompleteValue uses this as the screen title and puts in a default prompt when it is
     * empty.
     */
    public String des;
    /**
     * startCompleteValue passes this as the "hint" extra without checking it.
     */
    public String field;
    public String url;
    public int abandonFlag;
    public int toolbarType;
    public int bizType;
    /**
     * Nested parcelable, written last and read last.
     */
    public ValidateCodeParams params;

    public InviteCode getHomeConfig() {
        return homeConfig;
    }

    public void setHomeConfig(InviteCode homeConfig) {
        this.homeConfig = homeConfig;
    }

    public String getAccountkey() {
        return accountkey;
    }

    public void setAccountkey(String accountkey) {
        this.accountkey = accountkey;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public int getLoginid() {
        return loginid;
    }

    public void setLoginid(int loginid) {
        this.loginid = loginid;
    }

    public String getNewdxfid() {
        return newdxfid;
    }

    public void setNewdxfid(String newdxfid) {
        this.newdxfid = newdxfid;
    }

    public int getNewfid() {
        return newfid;
    }

    public void setNewfid(int newfid) {
        this.newfid = newfid;
    }

    public String getNewfname() {
        return newfname;
    }

    public void setNewfname(String newfname) {
        this.newfname = newfname;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAbandonFlag() {
        return abandonFlag;
    }

    public void setAbandonFlag(int abandonFlag) {
        this.abandonFlag = abandonFlag;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public ValidateCodeParams getParams() {
        return params;
    }

    public void setParams(ValidateCodeParams params) {
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.homeConfig, flags);
        dest.writeString(this.accountkey);
        dest.writeString(this.invitecode);
        dest.writeInt(this.loginid);
        dest.writeString(this.newdxfid);
        dest.writeInt(this.newfid);
        dest.writeString(this.newfname);
        dest.writeString(this.des);
        dest.writeString(this.field);
        dest.writeString(this.url);
        dest.writeInt(this.abandonFlag);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.bizType);
        dest.writeParcelable(this.params, flags);
    }

    public InviteCodeResultData() {
    }

    /**
     * Mirrors writeToParcel field by field. The two nested objects are read with their own class
     * loaders so that they can be found when unparcelled.
     */
    public InviteCodeResultData(Parcel in) {
        this.homeConfig = in.readParcelable(InviteCode.class.getClassLoader());
        this.accountkey = in.readString();
        this.invitecode = in.readString();
        this.loginid = in.readInt();
        this.newdxfid = in.readString();
        this.newfid = in.readInt();
        this.newfname = in.readString();
        this.des = in.readString();
        this.field = in.readString();
        this.url = in.readString();
        this.abandonFlag = in.readInt();
        this.toolbarType = in.readInt();
        this.bizType = in.readInt();
        this.params = in.readParcelable(ValidateCodeParams.class.getClassLoader());
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<InviteCodeResultData> CREATOR = new Parcelable.Creator<InviteCodeResultData>() {
        @Override
        public InviteCodeResultData createFromParcel(Parcel source) {
            return new InviteCodeResultData(source);
        }

        @Override
        public InviteCodeResultData[] newArray(int size) {
            return new InviteCodeResultData[size];
        }
    };
}
