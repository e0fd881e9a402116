/*
 * Holds one group member's set of group operation and display flags: 61 int values plus one
 * string, examEnc. It carries them between Android components through a Parcel. writeToParcel
 * writes all 62 values in the order the fields are declared. readFromParcel and the Parcel
 * constructor each read them back in that same order, so the three lists must change together.
 * CREATOR is the hook the platform uses to rebuild an instance, and it goes through the Parcel
 * constructor. The getters and setters only read and assign the public fields, which callers may
 * also touch directly; no value is checked or interpreted here.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群内操作权限
 */
public class GroupAuth implements Parcelable {
    /**
     * First value in the parcel layout. On the wire, fields keep their declaration order, so a new
     * field inserted anywhere needs its write and both reads at the same position. For example,
     * dropping the quit write alone would leave quit holding addMem's value, and every later field
     * would shift by one.
     */
    public int        join;                              // 加入
    public int        quit;                              // 退出
    public int        addMem;                            // 添加成员
    public int        delMem;                            // 删除成员
    public int        modifyExpose;                      // 修改群曝光度
    public int        modifyName;                        // 修改群名称
    public int        showBarcode;                       // 显示群二维码
    public int        dismiss;                           // 解散群
    public int        addManager;                        // 添加管理员
    public int        modifyVisibleState;                // 修改群组可见状态
    public int        groupChat;                         // 群聊
    public int        sendNotice;                        // 发送群通知
    public int        addTopicFolder;                    // 添加话题文件夹
    public int        delTopicFolder;                    // 删除话题文件夹
    public int        showActivitySet;                   // 显示活动设置
    public int        modifyTopicFolder;                 // 修改话题文件夹
    public int        showLockAddSet;                    // 显示禁止成员间添加设置
    public int        addDataFolder;                     // 添加资料文件夹
    public int        delDataFolder;                     // 删除资料文件夹
    public int        modifyDataFolder;                  // 修改资料文件夹
    public int        addData;                           // 添加资料
    public int        delData;                           // 删除资料
    public int        showAnnouncement;                  // 显示群公告
    public int        showDataFolder;                    // 显示资料文件夹
    public int        showCmem;                          // 显示群成员
    public int        showGroupChat;                     // 显示群聊
    public int        showNotice;                        // 显示群通知
    public int        showAttentionSet;                  // 显示群关注设置
    public int        showGroupChatSet;                  // 显示群聊设置
    public int        modifyShowPic;                     // 修改群封面图片
    public int        showActivityManage;                // 活动管理
    public int        showRank;                          // 显示活跃值
    public int        showRank2;                         // 显示人气值
    public int        showForward;                       // 显示转发
    public int        showChatRoomSet;                   // 显示群聊天室设置
    public int        showAutoClearStatus;               // 显示设置自动清除群消息的按钮
    /**
     * The only non-int field, and the only one that can be null. Parcel writeString and readString
     * carry null through as null, so an unset value comes back unset after a round trip. It sits
     * 37th in the parcel order.
     */
    public String     examEnc;                           // 考试Enc
    public int        showTopicNeedCheck;                // 话题是否需要审核
    public int        memberShowRankSet;                 // 允许成员查看排行榜
    public int        memberShowRank;                    // 允许成员查看排行榜开关
    public int        showTopicCheck;                    // 审核话题
    public int        batchOperation;                    // 话题批量操作
    public int        onlyMgrScoreSet;                   //  禁止成员私自设置评分等级
    public int        showSignbanSet;                    // 显示签到禁言设置
    public int        showRecycleBin;                    // 显示回收站
    public int        isShowCompanyButton;                // 	是否显示进入单位
    public int        addLebel;                   // 添加标签
    public int        isShowCircleCloudButton;                // 是否显示进入圈计划
    public int        isShowCircleChatButton;                // 是否显示群聊
    public int        anonymousAddTopic;           //  匿名发布话题权限
    public int        anonymousAddReply;           //  匿名发言权限
    public int        showReplyByClass;           // 是否按班级发言
    public int        showDelReason;               //  删除话题设置是否需要原因
    /**
     * Carries no label of its own. It is written and read between showDelReason and
     * showManagerIdentitySet, and that position must hold in all three parcel methods.
     */
    public int        showManager;
    public int        showManagerIdentitySet;              //  身份设置按钮
    public int        showCircleSet;               //  多团组权限设置
    public int        showOnlyManagerReplySet;                //    管理员可见回复设置按钮
    public int        showNeedDelReasonSet;                //       回复删除自动原因
    public int        showSpeechSet;                //        禁言设置
    public int        showTransferSet;                     //  转让管理员设置
    public int        showGroupSquareSet;                     //  群动态权限设置
    /**
     * Last field in the parcel layout. Appending a new field after this one is the least
     * error-prone change: add one write at the end of writeToParcel and one read at the end of
     * each reader.
     */
    public int        showReplyNeedCheck;                     //    回复是否需要审核

    /**
     * The accessors below are plain pass-throughs to the public fields. They accept any int,
     * including negatives, and store it as is. Their order in the class differs slightly from the
     * field order, which has no effect, because only the parcel methods depend on order.
     */
    public int getJoin() {
        return join;
    }

    /**
     * No range check is made. Whatever value is set here is what writeToParcel sends.
     */
    public void setJoin(int join) {
        this.join = join;
    }

    public int getQuit() {
        return quit;
    }

    public void setQuit(int quit) {
        this.quit = quit;
    }

    public int getAddMem() {
        return addMem;
    }

    public void setAddMem(int addMem) {
        this.addMem = addMem;
    }

    public int getDelMem() {
        return delMem;
    }

    public void setDelMem(int delMem) {
        this.delMem = delMem;
    }

    public int getModifyExpose() {
        return modifyExpose;
    }

    public void setModifyExpose(int modifyExpose) {
        this.modifyExpose = modifyExpose;
    }

    public int getModifyName() {
        return modifyName;
    }

    public void setModifyName(int modifyName) {
        this.modifyName = modifyName;
    }

    public int getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(int showBarcode) {
        this.showBarcode = showBarcode;
    }

    public int getDismiss() {
        return dismiss;
    }

    public void setDismiss(int dismiss) {
        this.dismiss = dismiss;
    }

    public int getAddManager() {
        return addManager;
    }

    public void setAddManager(int addManager) {
        this.addManager = addManager;
    }

    public int getModifyVisibleState() {
        return modifyVisibleState;
    }

    public void setModifyVisibleState(int modifyVisibleState) {
        this.modifyVisibleState = modifyVisibleState;
    }

    public int getGroupChat() {
        return groupChat;
    }

    public void setGroupChat(int groupChat) {
        this.groupChat = groupChat;
    }

    public int getSendNotice() {
        return sendNotice;
    }

    public void setSendNotice(int sendNotice) {
        this.sendNotice = sendNotice;
    }

    public int getAddTopicFolder() {
        return addTopicFolder;
    }

    public void setAddTopicFolder(int addTopicFolder) {
        this.addTopicFolder = addTopicFolder;
    }

    public int getDelTopicFolder() {
        return delTopicFolder;
    }

    public void setDelTopicFolder(int delTopicFolder) {
        this.delTopicFolder = delTopicFolder;
    }

    public int getShowActivitySet() {
        return showActivitySet;
    }

    public void setShowActivitySet(int showActivitySet) {
        this.showActivitySet = showActivitySet;
    }

    public int getModifyTopicFolder() {
        return modifyTopicFolder;
    }

    public void setModifyTopicFolder(int modifyTopicFolder) {
        this.modifyTopicFolder = modifyTopicFolder;
    }

    public int getShowLockAddSet() {
        return showLockAddSet;
    }

    public void setShowLockAddSet(int showLockAddSet) {
        this.showLockAddSet = showLockAddSet;
    }

    public int getAddDataFolder() {
        return addDataFolder;
    }

    public void setAddDataFolder(int addDataFolder) {
        this.addDataFolder = addDataFolder;
    }

    public int getDelDataFolder() {
        return delDataFolder;
    }

    public void setDelDataFolder(int delDataFolder) {
        this.delDataFolder = delDataFolder;
    }

    public int getModifyDataFolder() {
        return modifyDataFolder;
    }

    public void setModifyDataFolder(int modifyDataFolder) {
        this.modifyDataFolder = modifyDataFolder;
    }

    public int getAddData() {
        return addData;
    }

    public void setAddData(int addData) {
        this.addData = addData;
    }

    public int getDelData() {
        return delData;
    }

    public void setDelData(int delData) {
        this.delData = delData;
    }

    public int getShowAnnouncement() {
        return showAnnouncement;
    }

    public void setShowAnnouncement(int showAnnouncement) {
        this.showAnnouncement = showAnnouncement;
    }

    public int getShowDataFolder() {
        return showDataFolder;
    }

    public void setShowDataFolder(int showDataFolder) {
        this.showDataFolder = showDataFolder;
    }

    public int getShowCmem() {
        return showCmem;
    }

    public void setShowCmem(int showCmem) {
        this.showCmem = showCmem;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public int getShowNotice() {
        return showNotice;
    }

    public void setShowNotice(int showNotice) {
        this.showNotice = showNotice;
    }

    public int getShowAttentionSet() {
        return showAttentionSet;
    }

    public void setShowAttentionSet(int showAttentionSet) {
        this.showAttentionSet = showAttentionSet;
    }

    public int getShowGroupChatSet() {
        return showGroupChatSet;
    }

    public void setShowGroupChatSet(int showGroupChatSet) {
        this.showGroupChatSet = showGroupChatSet;
    }

    public int getModifyShowPic() {
        return modifyShowPic;
    }

    public void setModifyShowPic(int modifyShowPic) {
        this.modifyShowPic = modifyShowPic;
    }

    public int getShowActivityManage() {
        return showActivityManage;
    }

    public void setShowActivityManage(int showActivityManage) {
        this.showActivityManage = showActivityManage;
    }

    /**
     * Declared among the other accessors out of field order. In the parcel, showAutoClearStatus
     * travels 36th, right after showChatRoomSet and just before examEnc.
     */
    public int getShowAutoClearStatus() {
        return showAutoClearStatus;
    }

    public void setShowAutoClearStatus(int showAutoClearStatus) {
        this.showAutoClearStatus = showAutoClearStatus;
    }

    public int getShowForward() {
        return showForward;
    }

    public void setShowForward(int showForward) {
        this.showForward = showForward;
    }

    public int getShowChatRoomSet() {
        return showChatRoomSet;
    }

    public void setShowChatRoomSet(int showChatRoomSet) {
        this.showChatRoomSet = showChatRoomSet;
    }

    /**
     * Returns null on an instance built by the no-argument constructor until a value is set, or
     * when null was parceled.
     */
    public String getExamEnc() {
        return examEnc;
    }

    /**
     * Accepts null. writeToParcel passes it through writeString without a check, and the readers
     * restore it as null.
     */
    public void setExamEnc(String examEnc) {
        this.examEnc = examEnc;
    }

    public int getShowRank() {
        return showRank;
    }

    public void setShowRank(int showRank) {
        this.showRank = showRank;
    }

    public int getShowRank2() {
        return showRank2;
    }

    public void setShowRank2(int showRank2) {
        this.showRank2 = showRank2;
    }

    public int getShowTopicNeedCheck() {
        return showTopicNeedCheck;
    }

    public void setShowTopicNeedCheck(int showTopicNeedCheck) {
        this.showTopicNeedCheck = showTopicNeedCheck;
    }

    public int getMemberShowRankSet() {
        return memberShowRankSet;
    }

    public void setMemberShowRankSet(int memberShowRankSet) {
        this.memberShowRankSet = memberShowRankSet;
    }

    public int getMemberShowRank() {
        return memberShowRank;
    }

    public void setMemberShowRank(int memberShowRank) {
        this.memberShowRank = memberShowRank;
    }

    public int getShowTopicCheck() {
        return showTopicCheck;
    }

    public void setShowTopicCheck(int showTopicCheck) {
        this.showTopicCheck = showTopicCheck;
    }

    public int getBatchOperation() {
        return batchOperation;
    }

    public void setBatchOperation(int batchOperation) {
        this.batchOperation = batchOperation;
    }

    public int getOnlyMgrScoreSet() {
        return onlyMgrScoreSet;
    }

    public void setOnlyMgrScoreSet(int onlyMgrScoreSet) {
        this.onlyMgrScoreSet = onlyMgrScoreSet;
    }

    public int getShowSignbanSet() {
        return showSignbanSet;
    }

    public void setShowSignbanSet(int showSignbanSet) {
        this.showSignbanSet = showSignbanSet;
    }

    public int getShowRecycleBin() {
        return showRecycleBin;
    }

    public void setShowRecycleBin(int showRecycleBin) {
        this.showRecycleBin = showRecycleBin;
    }

    public int getIsShowCompanyButton() {
        return isShowCompanyButton;
    }

    public void setIsShowCompanyButton(int isShowCompanyButton) {
        this.isShowCompanyButton = isShowCompanyButton;
    }

    public int getAddLebel() {
        return addLebel;
    }

    public void setAddLebel(int addLebel) {
        this.addLebel = addLebel;
    }

    public int getIsShowCircleCloudButton() {
        return isShowCircleCloudButton;
    }

    public void setIsShowCircleCloudButton(int isShowCircleCloudButton) {
        this.isShowCircleCloudButton = isShowCircleCloudButton;
    }

    public int getIsShowCircleChatButton() {
        return isShowCircleChatButton;
    }

    public void setIsShowCircleChatButton(int isShowCircleChatButton) {
        this.isShowCircleChatButton = isShowCircleChatButton;
    }

    public int getAnonymousAddTopic() {
        return anonymousAddTopic;
    }

    public void setAnonymousAddTopic(int anonymousAddTopic) {
        this.anonymousAddTopic = anonymousAddTopic;
    }

    public int getAnonymousAddReply() {
        return anonymousAddReply;
    }

    public void setAnonymousAddReply(int anonymousAddReply) {
        this.anonymousAddReply = anonymousAddReply;
    }

    public int getShowReplyByClass() {
        return showReplyByClass;
    }

    public void setShowReplyByClass(int showReplyByClass) {
        this.showReplyByClass = showReplyByClass;
    }

    public int getShowDelReason() {
        return showDelReason;
    }

    public void setShowDelReason(int showDelReason) {
        this.showDelReason = showDelReason;
    }

    /**
     * Plain accessor for the unlabeled showManager field. Its getter and setter follow the same
     * pass-through pattern as the rest.
     */
    public int getShowManager() {
        return showManager;
    }

    public void setShowManager(int showManager) {
        this.showManager = showManager;
    }

    public int getShowManagerIdentitySet() {
        return showManagerIdentitySet;
    }

    public void setShowManagerIdentitySet(int showManagerIdentitySet) {
        this.showManagerIdentitySet = showManagerIdentitySet;
    }

    public int getShowCircleSet() {
        return showCircleSet;
    }

    public void setShowCircleSet(int showCircleSet) {
        this.showCircleSet = showCircleSet;
    }

    public int getShowOnlyManagerReplySet() {
        return showOnlyManagerReplySet;
    }

    public void setShowOnlyManagerReplySet(int showOnlyManagerReplySet) {
        this.showOnlyManagerReplySet = showOnlyManagerReplySet;
    }

    public int getShowNeedDelReasonSet() {
        return showNeedDelReasonSet;
    }

    public void setShowNeedDelReasonSet(int showNeedDelReasonSet) {
        this.showNeedDelReasonSet = showNeedDelReasonSet;
    }

    public int getShowSpeechSet() {
        return showSpeechSet;
    }

    public void setShowSpeechSet(int showSpeechSet) {
        this.showSpeechSet = showSpeechSet;
    }

    public int getShowTransferSet() {
        return showTransferSet;
    }

    public void setShowTransferSet(int showTransferSet) {
        this.showTransferSet = showTransferSet;
    }

    public int getShowGroupSquareSet() {
        return showGroupSquareSet;
    }

    public void setShowGroupSquareSet(int showGroupSquareSet) {
        this.showGroupSquareSet = showGroupSquareSet;
    }

    public int getShowReplyNeedCheck() {
        return showReplyNeedCheck;
    }

    public void setShowReplyNeedCheck(int showReplyNeedCheck) {
        this.showReplyNeedCheck = showReplyNeedCheck;
    }

    /**
     * Returns 0 because the parcel carries only ints and one string, with no file descriptors that
     * would need a special contents flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in declaration order and ignores the flags argument, so the output does
     * not depend on flags. Both readFromParcel and the Parcel constructor rely on this exact
     * sequence. Any reordering, insertion or type change here breaks round trips unless it is
     * mirrored in both readers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Slot 1 of 62. Each writeInt appends four bytes to the parcel, and the readers consume
        // them in the same order.
        dest.writeInt(join);
        dest.writeInt(quit);
        dest.writeInt(addMem);
        dest.writeInt(delMem);
        dest.writeInt(modifyExpose);
        dest.writeInt(modifyName);
        dest.writeInt(showBarcode);
        dest.writeInt(dismiss);
        dest.writeInt(addManager);
        dest.writeInt(modifyVisibleState);
        dest.writeInt(groupChat);
        dest.writeInt(sendNotice);
        dest.writeInt(addTopicFolder);
        dest.writeInt(delTopicFolder);
        dest.writeInt(showActivitySet);
        dest.writeInt(modifyTopicFolder);
        dest.writeInt(showLockAddSet);
        dest.writeInt(addDataFolder);
        dest.writeInt(delDataFolder);
        dest.writeInt(modifyDataFolder);
        dest.writeInt(addData);
        dest.writeInt(delData);
        dest.writeInt(showAnnouncement);
        dest.writeInt(showDataFolder);
        dest.writeInt(showCmem);
        dest.writeInt(showGroupChat);
        dest.writeInt(showNotice);
        dest.writeInt(showAttentionSet);
        dest.writeInt(showGroupChatSet);
        dest.writeInt(modifyShowPic);
        dest.writeInt(showActivityManage);
        dest.writeInt(showRank);
        dest.writeInt(showRank2);
        dest.writeInt(showForward);
        dest.writeInt(showChatRoomSet);
        // Slot 36, the last int before the string. The readers must switch to readString at the
        // next position.
        dest.writeInt(showAutoClearStatus);
        // Slot 37 is written as a string, not an int. A reader that used readInt here, or
        // readString at any other slot, would read from the wrong offset, and every field after it
        // would be garbled.
        dest.writeString(examEnc);
        // Ints resume from slot 38 through slot 62.
        dest.writeInt(showTopicNeedCheck);
        dest.writeInt(memberShowRankSet);
        dest.writeInt(memberShowRank);
        dest.writeInt(showTopicCheck);
        dest.writeInt(batchOperation);
        dest.writeInt(onlyMgrScoreSet);
        dest.writeInt(showSignbanSet);
        dest.writeInt(showRecycleBin);
        dest.writeInt(isShowCompanyButton);
        dest.writeInt(addLebel);
        dest.writeInt(isShowCircleCloudButton);
        dest.writeInt(isShowCircleChatButton);
        dest.writeInt(anonymousAddTopic);
        dest.writeInt(anonymousAddReply);
        dest.writeInt(showReplyByClass);
        dest.writeInt(showDelReason);
        dest.writeInt(showManager);
        dest.writeInt(showManagerIdentitySet);
        dest.writeInt(showCircleSet);
        dest.writeInt(showOnlyManagerReplySet);
        dest.writeInt(showNeedDelReasonSet);
        dest.writeInt(showSpeechSet);
        dest.writeInt(showTransferSet);
        dest.writeInt(showGroupSquareSet);
        // Last write, slot 62. Appending a new field here needs a matching read appended at the
        // end of readFromParcel and of the Parcel constructor.
        dest.writeInt(showReplyNeedCheck);
    }

    /**
     * Refills an existing instance from a parcel, for callers that already hold an object. The
     * CREATOR shown here does not call it; it uses the constructor, which repeats the same
     * sequence. The parcel must be positioned at the start of data produced by writeToParcel,
     * because reading starts wherever the parcel's position currently is.
     */
    public void readFromParcel(Parcel in) {
        // The reads are taken in writeToParcel order. Each assignment overwrites the current field
        // value, so no earlier state survives a successful read.
        join = in.readInt();
        quit = in.readInt();
        addMem = in.readInt();
        delMem = in.readInt();
        modifyExpose = in.readInt();
        modifyName = in.readInt();
        showBarcode = in.readInt();
        dismiss = in.readInt();
        addManager = in.readInt();
        modifyVisibleState = in.readInt();
        groupChat = in.readInt();
        sendNotice = in.readInt();
        addTopicFolder = in.readInt();
        delTopicFolder = in.readInt();
        showActivitySet = in.readInt();
        modifyTopicFolder = in.readInt();
        showLockAddSet = in.readInt();
        addDataFolder = in.readInt();
        delDataFolder = in.readInt();
        modifyDataFolder = in.readInt();
        addData = in.readInt();
        delData = in.readInt();
        showAnnouncement = in.readInt();
        showDataFolder = in.readInt();
        showCmem = in.readInt();
        showGroupChat = in.readInt();
        showNotice = in.readInt();
        showAttentionSet = in.readInt();
        showGroupChatSet = in.readInt();
        modifyShowPic = in.readInt();
        showActivityManage = in.readInt();
        showRank = in.readInt();
        showRank2 = in.readInt();
        showForward = in.readInt();
        showChatRoomSet = in.readInt();
        // Slot 36, the last int before the string slot. It matches the write of
        // showAutoClearStatus.
        showAutoClearStatus = in.readInt();
        // Reads slot 37 as a string, matching the writeString in writeToParcel. A null that was
        // written comes back null here.
        examEnc = in.readString();
        showTopicNeedCheck = in.readInt();
        memberShowRankSet = in.readInt();
        memberShowRank = in.readInt();
        showTopicCheck = in.readInt();
        batchOperation = in.readInt();
        onlyMgrScoreSet = in.readInt();
        showSignbanSet = in.readInt();
        showRecycleBin = in.readInt();
        isShowCompanyButton = in.readInt();
        addLebel = in.readInt();
        isShowCircleCloudButton = in.readInt();
        isShowCircleChatButton = in.readInt();
        anonymousAddTopic = in.readInt();
        anonymousAddReply = in.readInt();
        showReplyByClass = in.readInt();
        showDelReason = in.readInt();
        showManager = in.readInt();
        showManagerIdentitySet = in.readInt();
        showCircleSet = in.readInt();
        showOnlyManagerReplySet = in.readInt();
        showNeedDelReasonSet = in.readInt();
        showSpeechSet = in.readInt();
        showTransferSet = in.readInt();
        showGroupSquareSet = in.readInt();
        // Slot 62, the final value. After this call the parcel position sits just past this
        // object's data, so a caller reading more values from the same parcel continues from
        // there.
        showReplyNeedCheck = in.readInt();
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR. The platform reads it
     * by reflection when unparceling a GroupAuth, so renaming it or making it non-public would
     * stop instances from being rebuilt.
     */
    public static final Parcelable.Creator<GroupAuth> CREATOR = new Parcelable.Creator<GroupAuth>() {
        // Called by the platform with the parcel positioned at this object's data.
        public GroupAuth createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so that constructor, not readFromParcel,
            // decides how incoming data is read on this path.
            return new GroupAuth(in);
        }

        // Returns an array of the requested length whose slots are all null. The platform fills
        // them in, for example when it unparcels a typed array.
        public GroupAuth[] newArray(int size) {
            return new GroupAuth[size];
        }
    };

    /**
     * Builds a new instance from data written by writeToParcel, reading in the same order as
     * readFromParcel. Keeping the two readers identical is a manual rule: a change to one without
     * the other leaves one of them misaligned.
     */
    public GroupAuth(Parcel source) {
        // Slot 1. Reading starts at the parcel's current position, which the platform sets before
        // calling createFromParcel.
        join = source.readInt();
        quit = source.readInt();
        addMem = source.readInt();
        delMem = source.readInt();
        modifyExpose = source.readInt();
        modifyName = source.readInt();
        showBarcode = source.readInt();
        dismiss = source.readInt();
        addManager = source.readInt();
        modifyVisibleState = source.readInt();
        groupChat = source.readInt();
        sendNotice = source.readInt();
        addTopicFolder = source.readInt();
        delTopicFolder = source.readInt();
        showActivitySet = source.readInt();
        modifyTopicFolder = source.readInt();
        showLockAddSet = source.readInt();
        addDataFolder = source.readInt();
        delDataFolder = source.readInt();
        modifyDataFolder = source.readInt();
        addData = source.readInt();
        delData = source.readInt();
        showAnnouncement = source.readInt();
        showDataFolder = source.readInt();
        showCmem = source.readInt();
        showGroupChat = source.readInt();
        showNotice = source.readInt();
        showAttentionSet = source.readInt();
        showGroupChatSet = source.readInt();
        modifyShowPic = source.readInt();
        showActivityManage = source.readInt();
        showRank = source.readInt();
        showRank2 = source.readInt();
        showForward = source.readInt();
        showChatRoomSet = source.readInt();
        // Slot 36, the last int before the string slot.
        showAutoClearStatus = source.readInt();
        // Slot 37 is read as a string, mirroring writeString. If this line were moved or changed
        // to readInt, examEnc and every later flag would take values from the wrong positions.
        examEnc = source.readString();
        showTopicNeedCheck = source.readInt();
        memberShowRankSet = source.readInt();
        memberShowRank = source.readInt();
        showTopicCheck = source.readInt();
        batchOperation = source.readInt();
        onlyMgrScoreSet = source.readInt();
        showSignbanSet = source.readInt();
        showRecycleBin = source.readInt();
        isShowCompanyButton = source.readInt();
        addLebel = source.readInt();
        isShowCircleCloudButton = source.readInt();
        isShowCircleChatButton = source.readInt();
        anonymousAddTopic = source.readInt();
        anonymousAddReply = source.readInt();
        showReplyByClass = source.readInt();
        showDelReason = source.readInt();
        showManager = source.readInt();
        showManagerIdentitySet = source.readInt();
        showCircleSet = source.readInt();
        showOnlyManagerReplySet = source.readInt();
        showNeedDelReasonSet = source.readInt();
        showSpeechSet = source.readInt();
        showTransferSet = source.readInt();
        showGroupSquareSet = source.readInt();
        // Slot 62, the last read. Its position must match the last writeInt in writeToParcel and
        // the last read in readFromParcel.
        showReplyNeedCheck = source.readInt();
    }

    /**
     * Leaves every int field at Java's default of 0 and examEnc at null until the setters or
     * direct field assignments fill them. Writing such an instance produces 61 zeros and a null
     * string in the usual order.
     */
    public GroupAuth() {
    }
}
