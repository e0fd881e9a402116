/*
 * Holds per-user switches, mostly show/hide flags as ints, plus an optional home-page config, and
 * passes them between components as a Parcelable. A single static instance is shared through
 * getCurConfig and setCurConfig. Readers get a default-filled instance when none has been set.
 * Each value travels through the Parcel by position, so the Parcel constructor and writeToParcel
 * must list the fields in the same order, which differs from declaration order.
 */
package com.elnoren.mobile.study.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.study.home.mainpage2.bean.MainPageConfig;

public class ServiceAppConfig implements Parcelable{
    /**
     * Flags are plain ints, not booleans; nothing here limits them to 0 or 1, and any other value
     * passes through parceling unchanged.
     */
    public int noNewChatGroup = 0; //是否隐藏新建群聊 1:是   0:否
    public int noNewTeam = 0;//是否隐藏新建项目  1:是  0:否
    public int noNewCircle = 0;//是否隐藏新建圈子  1:是   0:否
    public int noCircle = 0;//是否隐藏圈子  1:是   0:否
    public int noNotes = 0;//是否隐藏动态  1:是   0:否
    public int noNoteRecommend = 0;//是否隐藏动态推荐  1:是   0:否
    public int noNotice = 0;//是否隐藏通知 1:是   0:否
    public int noSubs = 0;//  是否隐藏订阅号 1:是   0:否
    public int noMoney = 0;//是否隐藏钱包  1:是   0:否
    public int noPhone = 0;//是否隐藏通讯录  1:是   0:否
    public int noHouse = 0;//是否隐藏个人空间 1:是   0:否
    public int noNoteAttention = 0;//是否隐藏动态关注 1:是   0:否
    public int noNoteUnit = 0;//是否隐藏单位动态  1:是   0:否
    public int noPersonalInviteCode = 0;//是否隐藏个人邀请码 1:是   0:否
    /**
     * Defaults to 0 like the hide flags, but its values are not defined anywhere in this class.
     */
    public int notefolderIsPrivate = 0;//笔记夹是否私有
    public int noNoteOptions = 0;//是否隐藏动态功能条 1:是   0:否
    public int noGroupRecommendList = 0;//是否隐藏推荐群聊列表     1:是  0:否
    public int noCircleOptions = 0;//是否隐藏圈子功能条 1:是   0:否
    public int noMessageOptions = 0;//是否隐藏消息菜单选项 1:是   0:否
    public int noSpecialMarket = 0;//是否隐藏专题市场  1:是  0:否
    public int noStudyArchives = 0;//是否隐藏学员档案  1:是  0:否
    public int hiddenNote = 0;//是否隐藏笔记本  1:是   0:否
    public int hiddenYunpan = 0;//是否隐藏云盘 1:是   0:否
    public int forbidOpenThirdUrl = 0; //0-允许打开外链 1-禁止打开外链
    public int noAboutOthers = 0; //是否隐藏“关于”信息
    public int noNoteComment = 0;//是否隐藏评论 1:是   0:否
    /**
     * Unlike most fields, this and forbidContactOthers default to 1, so a default instance
     * returned by getCurConfig starts with contacting others forbidden.
     */
    public int userType = 1;//用户角色标记，默认1
    public int forbidContactOthers = 1;//是否禁止主动联系他人  0:否 1:是
    public int noCommonHomePage = 0;//是否隐藏常用主页 1:是   0:否

    //新首页配置
    public MainPageConfig hpConfig;

    /**
     * Shared across the process; null until set or first read.
     */
    public static ServiceAppConfig curConfig;

    /**
     * Creates a default instance on first call when none was set, so this never returns null.
     * After setCurConfig(null), the next call builds a fresh default.
     */
    public static ServiceAppConfig getCurConfig() {
        if(curConfig==null){
            curConfig = new ServiceAppConfig();
        }
        return curConfig;
    }

    /**
     * Replaces the shared instance outright; existing holders of the old object keep seeing their
     * copy's values.
     */
    public static void setCurConfig(ServiceAppConfig curConfig) {
        ServiceAppConfig.curConfig = curConfig;
    }

    /**
     * The getters and setters below are plain field accessors with no checks or side effects.
     */
    public int getForbidContactOthers() {
        return forbidContactOthers;
    }

    public int getForbidOpenThirdUrl() {
        return forbidOpenThirdUrl;
    }

    public int getHiddenNote() {
        return hiddenNote;
    }

    public int getHiddenYunpan() {
        return hiddenYunpan;
    }

    public MainPageConfig getHpConfig() {
        return hpConfig;
    }

    public int getNoAboutOthers() {
        return noAboutOthers;
    }

    public int getNoCircle() {
        return noCircle;
    }

    public int getNoCircleOptions() {
        return noCircleOptions;
    }

    public int getNoCommonHomePage() {
        return noCommonHomePage;
    }

    public int getNoGroupRecommendList() {
        return noGroupRecommendList;
    }

    public int getNoHouse() {
        return noHouse;
    }

    public int getNoMessageOptions() {
        return noMessageOptions;
    }

    public int getNoMoney() {
        return noMoney;
    }

    public int getNoNewChatGroup() {
        return noNewChatGroup;
    }

    public int getNoNewCircle() {
        return noNewCircle;
    }

    public int getNoNewTeam() {
        return noNewTeam;
    }

    public int getNoNoteAttention() {
        return noNoteAttention;
    }

    public int getNoNoteComment() {
        return noNoteComment;
    }

    public int getNoNoteOptions() {
        return noNoteOptions;
    }

    public int getNoNoteRecommend() {
        return noNoteRecommend;
    }

    public int getNoNoteUnit() {
        return noNoteUnit;
    }

    public int getNoNotes() {
        return noNotes;
    }

    public int getNoNotice() {
        return noNotice;
    }

    public int getNoPersonalInviteCode() {
        return noPersonalInviteCode;
    }

    public int getNoPhone() {
        return noPhone;
    }

    public int getNoSpecialMarket() {
        return noSpecialMarket;
    }

    public int getNoStudyArchives() {
        return noStudyArchives;
    }

    public int getNoSubs() {
        return noSubs;
    }

    public int getNotefolderIsPrivate() {
        return notefolderIsPrivate;
    }

    public int getUserType() {
        return userType;
    }

    public void setForbidContactOthers(int forbidContactOthers) {
        this.forbidContactOthers = forbidContactOthers;
    }

    public void setForbidOpenThirdUrl(int forbidOpenThirdUrl) {
        this.forbidOpenThirdUrl = forbidOpenThirdUrl;
    }

    public void setHiddenNote(int hiddenNote) {
        this.hiddenNote = hiddenNote;
    }

    public void setHiddenYunpan(int hiddenYunpan) {
        this.hiddenYunpan = hiddenYunpan;
    }

    /**
     * Accepts null; writeToParcel handles a null value.
     */
    public void setHpConfig(MainPageConfig hpConfig) {
        this.hpConfig = hpConfig;
    }

    public void setNoAboutOthers(int noAboutOthers) {
        this.noAboutOthers = noAboutOthers;
    }

    public void setNoCircle(int noCircle) {
        this.noCircle = noCircle;
    }

    public void setNoCircleOptions(int noCircleOptions) {
        this.noCircleOptions = noCircleOptions;
    }

    public void setNoCommonHomePage(int noCommonHomePage) {
        this.noCommonHomePage = noCommonHomePage;
    }

    public void setNoGroupRecommendList(int noGroupRecommendList) {
        this.noGroupRecommendList = noGroupRecommendList;
    }

    public void setNoHouse(int noHouse) {
        this.noHouse = noHouse;
    }

    public void setNoMessageOptions(int noMessageOptions) {
        this.noMessageOptions = noMessageOptions;
    }

    public void setNoMoney(int noMoney) {
        this.noMoney = noMoney;
    }

    public void setNoNewChatGroup(int noNewChatGroup) {
        this.noNewChatGroup = noNewChatGroup;
    }

    public void setNoNewCircle(int noNewCircle) {
        this.noNewCircle = noNewCircle;
    }

    public void setNoNewTeam(int noNewTeam) {
        this.noNewTeam = noNewTeam;
    }

    public void setNoNoteAttention(int noNoteAttention) {
        this.noNoteAttention = noNoteAttention;
    }

    public void setNoNoteComment(int noNoteComment) {
        this.noNoteComment = noNoteComment;
    }

    public void setNoNoteOptions(int noNoteOptions) {
        this.noNoteOptions = noNoteOptions;
    }

    public void setNoNoteRecommend(int noNoteRecommend) {
        this.noNoteRecommend = noNoteRecommend;
    }

    public void setNoNoteUnit(int noNoteUnit) {
        this.noNoteUnit = noNoteUnit;
    }

    public void setNoNotes(int noNotes) {
        this.noNotes = noNotes;
    }

    public void setNoNotice(int noNotice) {
        this.noNotice = noNotice;
    }

    public void setNoPersonalInviteCode(int noPersonalInviteCode) {
        this.noPersonalInviteCode = noPersonalInviteCode;
    }

    public void setNoPhone(int noPhone) {
        this.noPhone = noPhone;
    }

    public void setNoSpecialMarket(int noSpecialMarket) {
        this.noSpecialMarket = noSpecialMarket;
    }

    public void setNoStudyArchives(int noStudyArchives) {
        this.noStudyArchives = noStudyArchives;
    }

    public void setNoSubs(int noSubs) {
        this.noSubs = noSubs;
    }

    public void setNotefolderIsPrivate(int notefolderIsPrivate) {
        this.notefolderIsPrivate = notefolderIsPrivate;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Reads ints strictly by position in the order writeToParcel writes them. Adding a field means
     * inserting the read and write at the same position in both methods.
     */
    public ServiceAppConfig(Parcel in) {
        noNewChatGroup = in.readInt();
        noNewTeam = in.readInt();
        noNewCircle = in.readInt();
        noCircle = in.readInt();
        noNotes = in.readInt();
        noNoteRecommend = in.readInt();
        noNotice = in.readInt();
        noSubs = in.readInt();
        noMoney = in.readInt();
        noPhone = in.readInt();
        noHouse = in.readInt();
        noNoteAttention = in.readInt();
        noNoteUnit = in.readInt();
        noPersonalInviteCode = in.readInt();
        notefolderIsPrivate = in.readInt();
        noNoteOptions = in.readInt();
        noGroupRecommendList = in.readInt();
        noCircleOptions = in.readInt();
        noMessageOptions = in.readInt();
        noSpecialMarket = in.readInt();
        noStudyArchives = in.readInt();
        hiddenNote = in.readInt();
        hiddenYunpan = in.readInt();
        forbidOpenThirdUrl = in.readInt();
        noAboutOthers = in.readInt();
        // userType is read before noNoteComment, matching the write order rather than the
        // declaration order.
        userType = in.readInt();
        noNoteComment = in.readInt();
        forbidContactOthers = in.readInt();
        noCommonHomePage = in.readInt();
        // The MainPageConfig class loader is passed so its CREATOR can be found; if null was
        // written, this returns null.
        hpConfig = in.readParcelable(MainPageConfig.class.getClassLoader());
    }

    /**
     * Writes the 29 ints first and the nested config last, so the nested object's variable-length
     * data cannot shift any int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noNewChatGroup);
        dest.writeInt(noNewTeam);
        dest.writeInt(noNewCircle);
        dest.writeInt(noCircle);
        dest.writeInt(noNotes);
        dest.writeInt(noNoteRecommend);
        dest.writeInt(noNotice);
        dest.writeInt(noSubs);
        dest.writeInt(noMoney);
        dest.writeInt(noPhone);
        dest.writeInt(noHouse);
        dest.writeInt(noNoteAttention);
        dest.writeInt(noNoteUnit);
        dest.writeInt(noPersonalInviteCode);
        dest.writeInt(notefolderIsPrivate);
        dest.writeInt(noNoteOptions);
        dest.writeInt(noGroupRecommendList);
        dest.writeInt(noCircleOptions);
        dest.writeInt(noMessageOptions);
        dest.writeInt(noSpecialMarket);
        dest.writeInt(noStudyArchives);
        dest.writeInt(hiddenNote);
        dest.writeInt(hiddenYunpan);
        dest.writeInt(forbidOpenThirdUrl);
        dest.writeInt(noAboutOthers);
        dest.writeInt(userType);
        dest.writeInt(noNoteComment);
        dest.writeInt(forbidContactOthers);
        dest.writeInt(noCommonHomePage);
        // Writes a null marker when hpConfig is null, and passes flags on to the nested object.
        dest.writeParcelable(hpConfig,flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this exact static field name to rebuild instances from a Parcel.
     */
    public static final Creator<ServiceAppConfig> CREATOR = new Creator<ServiceAppConfig>() {
        @Override
        public ServiceAppConfig createFromParcel(Parcel in) {
            return new ServiceAppConfig(in);
        }

        @Override
        public ServiceAppConfig[] newArray(int size) {
            return new ServiceAppConfig[size];
        }
    };

    /**
     * Keeps the field defaults; getCurConfig uses this constructor to build its fallback instance.
     */
    public ServiceAppConfig() {
    }
}
