/*
 * Holds a flat account record of thirteen scalar fields plus a list of UnitConfigInfoPublic
 * entries, and carries it through an Android Parcel. writeToParcel emits the fields in a fixed
 * sequence, and the Parcel constructor reads them back in exactly that sequence, so the two must
 * be edited together. CREATOR is the entry point the framework uses to rebuild instances. The
 * nested list goes through UnitConfigInfoPublic's own writeToParcel and CREATOR.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AccountPublic implements Parcelable {
    public String name;
    public String nick;
    public String dept;
    public String pic;
    /**
     * Stored and parcelled as a raw int, and no value range is checked here.
     */
    public int sex;
    public String schoolname;
    public String roleid;
    public String dxfid;
    /**
     * Kept as a String here, while UnitConfigInfo and UnitConfigInfoPublic store fid as an int.
     */
    public String fid;
    public String invitecode;
    public String puid;
    public String uid;
    public String uname;
    /**
     * May be null, in which case writeTypedList records a -1 length and createTypedArrayList
     * yields null again, so null survives the round trip rather than becoming an empty list.
     */
    public List<UnitConfigInfoPublic> unitConfigInfos;

    public String getDept() {
        return dept;
    }

    public String getDxfid() {
        return dxfid;
    }

    public String getFid() {
        return fid;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public int getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public List<UnitConfigInfoPublic> getUnitConfigInfos() {
        return unitConfigInfos;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUnitConfigInfos(List<UnitConfigInfoPublic> unitConfigInfos) {
        this.unitConfigInfos = unitConfigInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout, and each write must match the read at the same
        // position in AccountPublic(Parcel). For example, sex is the fifth value and is read with
        // readInt, so adding a field in only one place shifts every later read.
        dest.writeString(this.name);
        dest.writeString(this.nick);
        dest.writeString(this.dept);
        dest.writeString(this.pic);
        dest.writeInt(this.sex);
        dest.writeString(this.schoolname);
        dest.writeString(this.roleid);
        dest.writeString(this.dxfid);
        dest.writeString(this.fid);
        dest.writeString(this.invitecode);
        dest.writeString(this.puid);
        dest.writeString(this.uid);
        dest.writeString(this.uname);
        // Each element is flattened with UnitConfigInfoPublic.writeToParcel and no class names are
        // written, so the reader must supply that type's CREATOR.
        dest.writeTypedList(this.unitConfigInfos);
    }

    public AccountPublic() {
    }

    public AccountPublic(Parcel in) {
        this.name = in.readString();
        this.nick = in.readString();
        this.dept = in.readString();
        this.pic = in.readString();
        this.sex = in.readInt();
        this.schoolname = in.readString();
        this.roleid = in.readString();
        this.dxfid = in.readString();
        this.fid = in.readString();
        this.invitecode = in.readString();
        this.puid = in.readString();
        this.uid = in.readString();
        this.uname = in.readString();
        this.unitConfigInfos = in.createTypedArrayList(UnitConfigInfoPublic.CREATOR);
    }

    public static final Creator<AccountPublic> CREATOR = new Creator<AccountPublic>() {
        @Override
        public AccountPublic createFromParcel(Parcel source) {
            return new AccountPublic(source);
        }

        @Override
        public AccountPublic[] newArray(int size) {
            return new AccountPublic[size];
        }
    };
}
