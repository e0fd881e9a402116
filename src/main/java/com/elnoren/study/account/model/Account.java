/*
 * Holds a user account's profile, unit, binding and permission data as a Parcelable, the form
 * Android uses to pass objects between components. Plain getters and setters read and replace
 * fields by reference with no checks. writeToParcel and the Parcel constructor walk the same field
 * sequence: strings, ints, byte-encoded booleans, nested Parcelables and one typed list. CREATOR
 * hands that constructor to Android when rebuilding. The only field given a non-default initial
 * value is isCertify, set to -1.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Account implements Parcelable {

    /**
     * Two-value codes, closed 1 and open 2; 0, an int field's default, matches neither.
     */
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_OPEN = 2;
    /**
     * Login codes: email 1, phone 2.
     */
    public static final int LOGIN_BY_EMAIL = 1;
    public static final int LOGIN_BY_PHONE = 2;
    /**
     * SEX_FEMALE equals 0, the default of an unset int. So an Account built with the no-arg
     * constructor has sex equal to SEX_FEMALE until it is set.
     */
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 0;
    public static final int SEX_SECRET = -1;
    /**
     * SHOW_INFO is 0, the int default, so any unset int compared to these codes equals SHOW_INFO.
     */
    public static final int SHOW_INFO = 0;
    public static final int HIDDEN_INFO = 1;

    /**
     * String keys and int types paired by name: cx_fanya with 2, cx_opac with 1.
     */
    public static final String ACCOUNT_KEY_FANYA = "cx_fanya";
    public static final String ACCOUNT_KEY_OPAC = "cx_opac";
    public static final int ACCOUNT_TYPE_FANYA = 2;
    public static final int ACCOUNT_TYPE_OPAC = 1;

    /**
     * Declaration order here does not matter to the parcel format; the sequence in writeToParcel
     * and Account(Parcel) does.
     */
    public String fid;
    public String uid;
    public String puid;
    public String name;
    public int rosterrights;
    public CodeInfos codeInfos;
    public int boundaccount;
    public int loginId;
    /**
     * codeInfo and codeInfos are separate fields of different types, each parceled at its own
     * position.
     */
    public CodeInfo codeInfo;
    public String invitecode;
    public String pic;
    public int type;
    /**
     * Starts at -1 rather than 0, so a fresh object can be told apart from one whose value was set
     * to 0. A parcel copy carries the stored value, including -1.
     */
    public int isCertify = -1;
    public String uname;
    public int copyRight;
    public String schoolname;
    public UnitConfigInfo unitConfigInfo;
    /**
     * Either a list or null; it is written with writeTypedList, so a null list stays null after a
     * round trip.
     */
    public List<UnitConfigInfo> unitConfigInfos;
    public String phone;
    /**
     * Booleans travel as one byte each, 1 for true and 0 for false.
     */
    public boolean bindFanya;
    public String updateWay;
    public String fullpinyin;
    public int status;
    public String roleid;
    public String nick;
    public String dxfid;
    public int rights;
    public int needInputCode;
    public int needIntruction;
    public boolean bindOpac;
    public String email;
    public String ppfid;
    public AccountInfo accountInfo;
    public String simplepinyin;
    public int sex;
    public String dept;
    public int isNewUser;
    public String category;
    public int maintype;
    public String url;
    public int toolbarType;
    public Controlinfo controlinfo;
    public int industry;
    public String studentcode;
    public int inputfid;
    public String switchInfo;
    public UserConfig userConfig;
    public String privacyPolicyVersion;

    /**
     * Leaves every field at its Java default except isCertify (-1); callers fill the rest through
     * setters or direct field access.
     */
    public Account() {
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRosterrights() {
        return rosterrights;
    }

    public void setRosterrights(int rosterrights) {
        this.rosterrights = rosterrights;
    }

    public CodeInfos getCodeInfos() {
        return codeInfos;
    }

    public void setCodeInfos(CodeInfos codeInfos) {
        this.codeInfos = codeInfos;
    }

    public int getBoundaccount() {
        return boundaccount;
    }

    public void setBoundaccount(int boundaccount) {
        this.boundaccount = boundaccount;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public CodeInfo getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(CodeInfo codeInfo) {
        this.codeInfo = codeInfo;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns -1 for an Account that was never given a value.
     */
    public int getIsCertify() {
        return isCertify;
    }

    /**
     * Overwrites the -1 initial value; nothing restricts the range.
     */
    public void setIsCertify(int isCertify) {
        this.isCertify = isCertify;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(int copyRight) {
        this.copyRight = copyRight;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public UnitConfigInfo getUnitConfigInfo() {
        return unitConfigInfo;
    }

    public void setUnitConfigInfo(UnitConfigInfo unitConfigInfo) {
        this.unitConfigInfo = unitConfigInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isBindFanya() {
        return bindFanya;
    }

    public void setBindFanya(boolean bindFanya) {
        this.bindFanya = bindFanya;
    }

    public String getUpdateWay() {
        return updateWay;
    }

    public void setUpdateWay(String updateWay) {
        this.updateWay = updateWay;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getNeedInputCode() {
        return needInputCode;
    }

    public void setNeedInputCode(int needInputCode) {
        this.needInputCode = needInputCode;
    }

    public int getNeedIntruction() {
        return needIntruction;
    }

    public void setNeedIntruction(int needIntruction) {
        this.needIntruction = needIntruction;
    }

    public boolean isBindOpac() {
        return bindOpac;
    }

    public void setBindOpac(boolean bindOpac) {
        this.bindOpac = bindOpac;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this Account's data.
     */
    public List<UnitConfigInfo> getUnitConfigInfos() {
        return unitConfigInfos;
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes to that list show through this
     * Account and in any later parcel write.
     */
    public void setUnitConfigInfos(List<UnitConfigInfo> unitConfigInfos) {
        this.unitConfigInfos = unitConfigInfos;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPpfid() {
        return ppfid;
    }

    public void setPpfid(String ppfid) {
        this.ppfid = ppfid;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getMaintype() {
        return maintype;
    }

    public void setMaintype(int maintype) {
        this.maintype = maintype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getIndustry() {
        return industry;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public String getStudentcode() {
        return studentcode;
    }

    public void setStudentcode(String studentcode) {
        this.studentcode = studentcode;
    }

    public int getInputfid() {
        return inputfid;
    }

    public void setInputfid(int inputfid) {
        this.inputfid = inputfid;
    }

    public String getSwitchInfo() {
        return switchInfo;
    }

    public void setSwitchInfo(String switchInfo) {
        this.switchInfo = switchInfo;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public Controlinfo getControlinfo() {
        return controlinfo;
    }

    public void setControlinfo(Controlinfo controlinfo) {
        this.controlinfo = controlinfo;
    }

    public String getPrivacyPolicyVersion() {
        return privacyPolicyVersion;
    }

    /**
     * privacyPolicyVersion is a plain string and the last value in the parcel sequence.
     */
    public void setPrivacyPolicyVersion(String privacyPolicyVersion) {
        this.privacyPolicyVersion = privacyPolicyVersion;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must line up with the read at the same position in Account(Parcel).
        // Inserting, dropping or reordering a field on one side only makes every following read
        // return misaligned data.
        dest.writeString(this.fid);
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeString(this.name);
        dest.writeInt(this.rosterrights);
        // writeParcelable stores the class name and then the object, or a null marker, so a null
        // codeInfos comes back null.
        dest.writeParcelable(this.codeInfos, flags);
        dest.writeInt(this.boundaccount);
        dest.writeInt(this.loginId);
        dest.writeParcelable(this.codeInfo, flags);
        dest.writeString(this.invitecode);
        dest.writeString(this.pic);
        dest.writeInt(this.type);
        // isCertify is written as is, so -1 survives a round trip.
        dest.writeInt(this.isCertify);
        dest.writeString(this.uname);
        dest.writeInt(this.copyRight);
        dest.writeString(this.schoolname);
        dest.writeParcelable(this.unitConfigInfo, flags);
        // writeTypedList writes the size and then each element without class names, so the reader
        // names the element type through UnitConfigInfo.CREATOR.
        dest.writeTypedList(this.unitConfigInfos);
        dest.writeString(this.phone);
        // Encoded as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.bindFanya ? (byte) 1 : (byte) 0);
        dest.writeString(this.updateWay);
        dest.writeString(this.fullpinyin);
        dest.writeInt(this.status);
        dest.writeString(this.roleid);
        dest.writeString(this.nick);
        dest.writeString(this.dxfid);
        dest.writeInt(this.rights);
        dest.writeInt(this.needInputCode);
        dest.writeInt(this.needIntruction);
        dest.writeByte(this.bindOpac ? (byte) 1 : (byte) 0);
        dest.writeString(this.email);
        dest.writeString(this.ppfid);
        // Each nested Parcelable (codeInfos, codeInfo, unitConfigInfo, accountInfo, controlinfo,
        // userConfig) is written with the same flags passed in.
        dest.writeParcelable(this.accountInfo, flags);
        dest.writeString(this.simplepinyin);
        dest.writeInt(this.sex);
        dest.writeString(this.dept);
        dest.writeInt(this.isNewUser);
        dest.writeString(this.category);
        dest.writeInt(this.maintype);
        dest.writeString(this.url);
        dest.writeInt(this.toolbarType);
        dest.writeParcelable(this.controlinfo, flags);
        dest.writeInt(this.industry);
        dest.writeString(this.studentcode);
        dest.writeInt(this.inputfid);
        dest.writeString(this.switchInfo);
        dest.writeParcelable(this.userConfig, flags);
        // Last value written; a field appended after it on both sides leaves every earlier
        // position unchanged.
        dest.writeString(this.privacyPolicyVersion);
    }

    /**
     * Rebuilds an Account by reading values in the write order above; isCertify's -1 initializer
     * is replaced by the read value.
     */
    public Account(Parcel in) {
        this.fid = in.readString();
        this.uid = in.readString();
        this.puid = in.readString();
        this.name = in.readString();
        this.rosterrights = in.readInt();
        // The type's class loader is passed so readParcelable can load the class named in the
        // parcel.
        this.codeInfos = in.readParcelable(CodeInfos.class.getClassLoader());
        this.boundaccount = in.readInt();
        this.loginId = in.readInt();
        this.codeInfo = in.readParcelable(CodeInfo.class.getClassLoader());
        this.invitecode = in.readString();
        this.pic = in.readString();
        this.type = in.readInt();
        this.isCertify = in.readInt();
        this.uname = in.readString();
        this.copyRight = in.readInt();
        this.schoolname = in.readString();
        this.unitConfigInfo = in.readParcelable(UnitConfigInfo.class.getClassLoader());
        // Builds a new ArrayList from the typed list, or returns null when a null list was written
        // (size -1).
        this.unitConfigInfos = in.createTypedArrayList(UnitConfigInfo.CREATOR);
        this.phone = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.bindFanya = in.readByte() != 0;
        this.updateWay = in.readString();
        this.fullpinyin = in.readString();
        this.status = in.readInt();
        this.roleid = in.readString();
        this.nick = in.readString();
        this.dxfid = in.readString();
        this.rights = in.readInt();
        this.needInputCode = in.readInt();
        this.needIntruction = in.readInt();
        this.bindOpac = in.readByte() != 0;
        this.email = in.readString();
        this.ppfid = in.readString();
        this.accountInfo = in.readParcelable(AccountInfo.class.getClassLoader());
        this.simplepinyin = in.readString();
        this.sex = in.readInt();
        this.dept = in.readString();
        this.isNewUser = in.readInt();
        this.category = in.readString();
        this.maintype = in.readInt();
        this.url = in.readString();
        this.toolbarType = in.readInt();
        this.controlinfo = in.readParcelable(Controlinfo.class.getClassLoader());
        this.industry = in.readInt();
        this.studentcode = in.readString();
        this.inputfid = in.readInt();
        this.switchInfo = in.readString();
        // userConfig is the last nested object; readParcelable returns null where a null was
        // written.
        this.userConfig = in.readParcelable(UserConfig.class.getClassLoader());
        this.privacyPolicyVersion = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an Account and newArray to size arrays, whose
     * slots start null.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
