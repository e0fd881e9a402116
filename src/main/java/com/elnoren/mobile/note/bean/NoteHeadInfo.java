/*
 * Carries the header of a note: text fields, creator and update details, int permission and state
 * flags, a reply count, two lists of NoticePersonnelInfo and a list of label strings. Callers use
 * the public fields directly or through the getters and setters, which only return or assign.
 * writeToParcel, the Parcel constructor and readFromParcel are one serialization path and must
 * keep the same field order. CREATOR passes incoming Parcels to the constructor.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import java.util.ArrayList;
import java.util.List;

public class NoteHeadInfo implements Parcelable {
    /**
     * Every field starts as null or 0 after the no-arg constructor. No getter or setter copies or
     * checks anything, so a caller holding a list shares it with this object.
     */
    public String puid;
    public String title;
    public String content;
    public String createName;
    public String createTime;
    /**
     * readCount is a String, unlike the int replyCount, and is parcelled with writeString.
     */
    public String readCount;
    /**
     * The has* flags and isSummary are plain ints. The comment on isSummary gives 1 as allowed and
     * 0 as not allowed, but nothing in this class limits any flag to those values.
     */
    public int hasDelete;//是否可删除
    public int hasEdit;//是否可编辑
    public int openedState;//开启状态
    public String updateTime;//修改时间
    public String updateText;//修改人文本
    public int hasReader;//是否可查看阅读情况列表
    public int hasRestore;//是否可还原
    public int hasRelease;//是否可发布
    public String manager;//管理者id
    public String readStatisticUrl;//已读列表地址
    public String cid;//课程id
    public String logo;//笔记本封面url
    public int replyCount;//评论数
    public String unit;//单位
    public String folderName;//所属文件夹名称
    public int hasRecall;//是否可撤回uuid
    public int isSummary;//是否可总结 0:不可总结 1：可总结
    public int webtype;
    /**
     * receiveParams and ccParams are typed as ArrayList, which matches what createTypedArrayList
     * returns when they are read back.
     */
    public ArrayList<NoticePersonnelInfo> receiveParams;
    public String transInfo;
    public ArrayList<NoticePersonnelInfo> ccParams;
    /**
     * label is rebuilt with createStringArrayList, so after a round trip it is an ArrayList even
     * if some other List was set.
     */
    public List<String> label;

    public NoteHeadInfo() {
    }

    public String getPuid() {
        return puid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateName() {
        return createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReadCount() {
        return readCount;
    }

    public int getHasDelete() {
        return hasDelete;
    }

    public int getHasEdit() {
        return hasEdit;
    }

    public int getOpenedState() {
        return openedState;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateText() {
        return updateText;
    }

    public int getHasReader() {
        return hasReader;
    }

    public int getHasRestore() {
        return hasRestore;
    }

    public int getHasRelease() {
        return hasRelease;
    }

    public String getManager() {
        return manager;
    }

    public String getReadStatisticUrl() {
        return readStatisticUrl;
    }

    public String getCid() {
        return cid;
    }

    public String getLogo() {
        return logo;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getUnit() {
        return unit;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getHasRecall() {
        return hasRecall;
    }

    public int getIsSummary() {
        return isSummary;
    }

    public int getWebtype() {
        return webtype;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this object.
     */
    public ArrayList<NoticePersonnelInfo> getReceiveParams() {
        return receiveParams;
    }

    public String getTransInfo() {
        return transInfo;
    }

    public ArrayList<NoticePersonnelInfo> getCcParams() {
        return ccParams;
    }

    public List<String> getLabel() {
        return label;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setHasEdit(int hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public void setHasReader(int hasReader) {
        this.hasReader = hasReader;
    }

    public void setHasRestore(int hasRestore) {
        this.hasRestore = hasRestore;
    }

    public void setHasRelease(int hasRelease) {
        this.hasRelease = hasRelease;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setReadStatisticUrl(String readStatisticUrl) {
        this.readStatisticUrl = readStatisticUrl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setHasRecall(int hasRecall) {
        this.hasRecall = hasRecall;
    }

    public void setIsSummary(int isSummary) {
        this.isSummary = isSummary;
    }

    public void setWebtype(int webtype) {
        this.webtype = webtype;
    }

    public void setReceiveParams(ArrayList<NoticePersonnelInfo> receiveParams) {
        this.receiveParams = receiveParams;
    }

    public void setTransInfo(String transInfo) {
        this.transInfo = transInfo;
    }

    public void setCcParams(ArrayList<NoticePersonnelInfo> ccParams) {
        this.ccParams = ccParams;
    }

    public void setLabel(List<String> label) {
        this.label = label;
    }

    public static final Parcelable.Creator<NoteHeadInfo> CREATOR = new Parcelable.Creator<NoteHeadInfo>() {
        public NoteHeadInfo createFromParcel(Parcel in) {
            return new NoteHeadInfo(in);
        }

        public NoteHeadInfo[] newArray(int size) {
            return new NoteHeadInfo[size];
        }
    };

    /**
     * Refills an existing instance with the same reads as the Parcel constructor. The two bodies
     * are duplicates, so a new field must go into both, and into writeToParcel, at the same
     * position.
     */
    public void readFromParcel(Parcel source) {
        puid = source.readString();
        title = source.readString();
        content = source.readString();
        createName = source.readString();
        createTime = source.readString();
        readCount = source.readString();
        // Three ints follow the first six Strings. Reading a String where writeToParcel put an int
        // would shift every later field out of step.
        hasDelete = source.readInt();
        hasEdit = source.readInt();
        openedState = source.readInt();
        updateTime = source.readString();
        updateText = source.readString();
        hasReader = source.readInt();
        hasRestore = source.readInt();
        hasRelease = source.readInt();
        manager = source.readString();
        readStatisticUrl = source.readString();
        cid = source.readString();
        logo = source.readString();
        replyCount = source.readInt();
        unit = source.readString();
        folderName = source.readString();
        hasRecall = source.readInt();
        isSummary = source.readInt();
        webtype = source.readInt();
        // Both typed lists are read before transInfo. This follows writeToParcel, not the
        // declaration order, which puts transInfo between the two lists.
        receiveParams = source.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        ccParams = source.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        transInfo = source.readString();
        label = source.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createName);
        dest.writeString(createTime);
        dest.writeString(readCount);
        dest.writeInt(hasDelete);
        dest.writeInt(hasEdit);
        dest.writeInt(openedState);
        dest.writeString(updateTime);
        dest.writeString(updateText);
        dest.writeInt(hasReader);
        dest.writeInt(hasRestore);
        dest.writeInt(hasRelease);
        dest.writeString(manager);
        dest.writeString(readStatisticUrl);
        dest.writeString(cid);
        dest.writeString(logo);
        dest.writeInt(replyCount);
        dest.writeString(unit);
        dest.writeString(folderName);
        dest.writeInt(hasRecall);
        dest.writeInt(isSummary);
        dest.writeInt(webtype);
        // writeTypedList calls each NoticePersonnelInfo's own writeToParcel, and the matching
        // reads use NoticePersonnelInfo.CREATOR. That makes that class's layout part of this
        // one's.
        dest.writeTypedList(receiveParams);
        dest.writeTypedList(ccParams);
        dest.writeString(transInfo);
        dest.writeStringList(label);

    }

    /**
     * CREATOR calls this constructor, which reads in exactly writeToParcel's order. For example,
     * swapping the hasEdit and openedState reads here alone would bring a note written with
     * hasEdit 1 and openedState 0 back as hasEdit 0 and openedState 1, with no error raised.
     */
    public NoteHeadInfo(Parcel source) {
        puid = source.readString();
        title = source.readString();
        content = source.readString();
        createName = source.readString();
        createTime = source.readString();
        readCount = source.readString();
        hasDelete = source.readInt();
        hasEdit = source.readInt();
        openedState = source.readInt();
        updateTime = source.readString();
        updateText = source.readString();
        hasReader = source.readInt();
        hasRestore = source.readInt();
        hasRelease = source.readInt();
        manager = source.readString();
        readStatisticUrl = source.readString();
        cid = source.readString();
        logo = source.readString();
        replyCount = source.readInt();
        unit = source.readString();
        folderName = source.readString();
        hasRecall = source.readInt();
        isSummary = source.readInt();
        webtype = source.readInt();
        // Reading a list needs the element CREATOR. If this CREATOR does not match the writer's
        // element type, every field after this point is misread.
        receiveParams = source.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        ccParams = source.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        transInfo = source.readString();
        label = source.createStringArrayList();
    }
}
