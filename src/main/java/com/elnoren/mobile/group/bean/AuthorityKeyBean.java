/*
 * Holds integer flags for group permission and display settings and carries them across Android
 * Parcel boundaries. Each of the 19 public int fields has a getter and a setter. writeToParcel,
 * readFromParcel and the Parcel constructor all walk the fields in one fixed order, which matches
 * their declaration order. Reading only works on a Parcel filled by writeToParcel, so adding or
 * moving a field means changing all three lists in step. The class gives particular values no
 * meaning, and every field is 0 until it is set or read.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 授权认证相关
 */
public class AuthorityKeyBean implements Parcelable {
    //显示条码
    public int showBarcode;
    //显示锁组加人设置
    public int showLockAddSet;
    //显示只允许管理员回复设置
    public int showOnlyManagerReplySet;
    /**
     * This field is fourth in the parcel order, between showOnlyManagerReplySet and
     * memberShowRankSet.
     */
    public int onlyMgrScoreSet;
    //显示成员是否能看到积分排名
    public int memberShowRankSet;
    //显示修改公开属性
    public int modifyExpose;
    //显示标记能否发布等待审核
    public int showTopicNeedCheck;
    //显示删除话题需要填写原因
    public int showNeedDelReasonSet;
    //显示删除原因
    public int showDelReason;
    //群管显示禁言设置
    public int showSpeechSet;
    //显示签到设置
    public int showSignbanSet;
    //云盘按钮设置
    public int isShowCircleCloudButton;
    //聊天按钮设置
    public int isShowCircleChatButton;
    //显示群动态权限
    public int showGroupSquareSet;
    //修改显示图片
    public int modifyShowPic;
    //是否显示公司按钮
    public int isShowCompanyButton;
    //话题发表需要审核
    public int topicNeedCheck;
    //禁言状态
    public int sign_ban;
    //是否展示聊天入口
    public int isShowCircleChat;


    /**
     * isShowCircleChat and isShowCircleChatButton are separate fields, each written and read in
     * its own parcel slot, so setting one leaves the other unchanged.
     */
    public int getIsShowCircleChat() {
        return isShowCircleChat;
    }

    public void setIsShowCircleChat(int isShowCircleChat) {
        this.isShowCircleChat = isShowCircleChat;
    }

    public int getIsShowCircleChatButton() {
        return isShowCircleChatButton;
    }

    public void setIsShowCircleChatButton(int isShowCircleChatButton) {
        this.isShowCircleChatButton = isShowCircleChatButton;
    }

    /**
     * topicNeedCheck is distinct from showTopicNeedCheck, and each is serialized independently of
     * the other.
     */
    public int getTopicNeedCheck() {
        return topicNeedCheck;
    }

    public void setTopicNeedCheck(int topicNeedCheck) {
        this.topicNeedCheck = topicNeedCheck;
    }

    /**
     * The fields are public, so callers can read and write them directly and these accessors add
     * no checks or conversion.
     */
    public int getIsShowCompanyButton() {
        return isShowCompanyButton;
    }

    public void setIsShowCompanyButton(int isShowCompanyButton) {
        this.isShowCompanyButton = isShowCompanyButton;
    }

    public int getModifyShowPic() {
        return modifyShowPic;
    }

    public void setModifyShowPic(int modifyShowPic) {
        this.modifyShowPic = modifyShowPic;
    }

    public int getOnlyMgrScoreSet() {
        return onlyMgrScoreSet;
    }

    public void setOnlyMgrScoreSet(int onlyMgrScoreSet) {
        this.onlyMgrScoreSet = onlyMgrScoreSet;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public void setSign_ban(int sign_ban) {
        this.sign_ban = sign_ban;
    }

    public int getShowGroupSquareSet() {
        return showGroupSquareSet;
    }

    public void setShowGroupSquareSet(int showGroupSquareSet) {
        this.showGroupSquareSet = showGroupSquareSet;
    }

    public int getIsShowCircleCloudButton() {
        return isShowCircleCloudButton;
    }

    public void setIsShowCircleCloudButton(int isShowCircleCloudButton) {
        this.isShowCircleCloudButton = isShowCircleCloudButton;
    }

    public int getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(int showBarcode) {
        this.showBarcode = showBarcode;
    }

    public int getShowLockAddSet() {
        return showLockAddSet;
    }

    public void setShowLockAddSet(int showLockAddSet) {
        this.showLockAddSet = showLockAddSet;
    }

    public int getShowOnlyManagerReplySet() {
        return showOnlyManagerReplySet;
    }

    public void setShowOnlyManagerReplySet(int showOnlyManagerReplySet) {
        this.showOnlyManagerReplySet = showOnlyManagerReplySet;
    }

    public int getMemberShowRankSet() {
        return memberShowRankSet;
    }

    public void setMemberShowRankSet(int memberShowRankSet) {
        this.memberShowRankSet = memberShowRankSet;
    }

    public int getModifyExpose() {
        return modifyExpose;
    }

    public void setModifyExpose(int modifyExpose) {
        this.modifyExpose = modifyExpose;
    }

    public int getShowTopicNeedCheck() {
        return showTopicNeedCheck;
    }

    public void setShowTopicNeedCheck(int showTopicNeedCheck) {
        this.showTopicNeedCheck = showTopicNeedCheck;
    }

    public int getShowNeedDelReasonSet() {
        return showNeedDelReasonSet;
    }

    public void setShowNeedDelReasonSet(int showNeedDelReasonSet) {
        this.showNeedDelReasonSet = showNeedDelReasonSet;
    }

    public int getShowDelReason() {
        return showDelReason;
    }

    public void setShowDelReason(int showDelReason) {
        this.showDelReason = showDelReason;
    }

    public int getShowSpeechSet() {
        return showSpeechSet;
    }

    public void setShowSpeechSet(int showSpeechSet) {
        this.showSpeechSet = showSpeechSet;
    }

    public int getShowSignbanSet() {
        return showSignbanSet;
    }

    public void setShowSignbanSet(int showSignbanSet) {
        this.showSignbanSet = showSignbanSet;
    }


    /**
     * Returns 0 because the object holds only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 19 ints in declaration order. The position of each value is its only identity in
     * the parcel, so the readers must consume them in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showBarcode);
        dest.writeInt(this.showLockAddSet);
        dest.writeInt(this.showOnlyManagerReplySet);
        dest.writeInt(this.onlyMgrScoreSet);
        dest.writeInt(this.memberShowRankSet);
        dest.writeInt(this.modifyExpose);
        dest.writeInt(this.showTopicNeedCheck);
        dest.writeInt(this.showNeedDelReasonSet);
        dest.writeInt(this.showDelReason);
        dest.writeInt(this.showSpeechSet);
        dest.writeInt(this.showSignbanSet);
        dest.writeInt(this.isShowCircleCloudButton);
        dest.writeInt(this.isShowCircleChatButton);
        dest.writeInt(this.showGroupSquareSet);
        dest.writeInt(this.modifyShowPic);
        dest.writeInt(this.isShowCompanyButton);
        dest.writeInt(this.topicNeedCheck);
        dest.writeInt(this.sign_ban);
        dest.writeInt(this.isShowCircleChat);
    }

    /**
     * Overwrites every field of an existing instance, starting at the parcel's current position
     * and following the same order as writeToParcel. It repeats the constructor below, so the two
     * must change together.
     */
    public void readFromParcel(Parcel in) {
        this.showBarcode = in.readInt();
        this.showLockAddSet = in.readInt();
        this.showOnlyManagerReplySet = in.readInt();
        this.onlyMgrScoreSet = in.readInt();
        this.memberShowRankSet = in.readInt();
        this.modifyExpose = in.readInt();
        this.showTopicNeedCheck = in.readInt();
        this.showNeedDelReasonSet = in.readInt();
        this.showDelReason = in.readInt();
        this.showSpeechSet = in.readInt();
        this.showSignbanSet = in.readInt();
        this.isShowCircleCloudButton = in.readInt();
        this.isShowCircleChatButton = in.readInt();
        this.showGroupSquareSet = in.readInt();
        this.modifyShowPic = in.readInt();
        this.isShowCompanyButton = in.readInt();
        this.topicNeedCheck = in.readInt();
        this.sign_ban = in.readInt();
        this.isShowCircleChat = in.readInt();
    }

    /**
     * Leaves all flags at 0 for callers that fill them through setters or the public fields.
     */
    public AuthorityKeyBean() {
    }

    /**
     * Called by CREATOR. It consumes exactly 19 ints, so afterwards the parcel position points at
     * whatever was written after this object.
     */
    public AuthorityKeyBean(Parcel in) {
        this.showBarcode = in.readInt();
        this.showLockAddSet = in.readInt();
        this.showOnlyManagerReplySet = in.readInt();
        this.onlyMgrScoreSet = in.readInt();
        this.memberShowRankSet = in.readInt();
        this.modifyExpose = in.readInt();
        this.showTopicNeedCheck = in.readInt();
        this.showNeedDelReasonSet = in.readInt();
        this.showDelReason = in.readInt();
        this.showSpeechSet = in.readInt();
        this.showSignbanSet = in.readInt();
        this.isShowCircleCloudButton = in.readInt();
        this.isShowCircleChatButton = in.readInt();
        this.showGroupSquareSet = in.readInt();
        this.modifyShowPic = in.readInt();
        this.isShowCompanyButton = in.readInt();
        this.topicNeedCheck = in.readInt();
        this.sign_ban = in.readInt();
        this.isShowCircleChat = in.readInt();
    }

    /**
     * Lets Parcel rebuild instances. createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<AuthorityKeyBean> CREATOR = new Parcelable.Creator<AuthorityKeyBean>() {
        @Override
        public AuthorityKeyBean createFromParcel(Parcel source) {
            return new AuthorityKeyBean(source);
        }

        @Override
        public AuthorityKeyBean[] newArray(int size) {
            return new AuthorityKeyBean[size];
        }
    };
}
