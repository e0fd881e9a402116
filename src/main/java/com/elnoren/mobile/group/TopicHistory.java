/*
 * Holds a draft of a group topic or note: text, ids, timestamps, state flags and one pending
 * attachment. The draft can be passed between Android components as a Parcelable. The attachment
 * is kept in two linked forms, an Attachment object and its JSON string. The accessors convert
 * lazily between the two, and each setter clears the other form. Parceling writes every field in a
 * fixed order that readFromParcel mirrors one for one. The no-argument constructor leaves every
 * field null or zero until setters or direct field writes fill it.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The fields are public as well as reachable through setters. Assigning tempAttachment or
 * tempAttachment_str directly skips the clearing that their setters do, so the two forms can then
 * disagree.
 */
@NBSInstrumented
public class TopicHistory implements Parcelable {
    public String uid;
    public String content;//主题内容
    public String title;//主题标题
    public String groupId;//群id
    public String groupBBSId;//群BBSid
    public String tags;//标签
    public String chapterId;//章节缩略信息
    public String describes;//章节描述
    public String selectImg;//缓存选取的图片
    public String attachments;//附件的json格式串
    public String content_imgs;//暂时保存的图片地址
    public String folder_uuid;//暂时保存文件夹编号
    public String mFordId;//暂时保存文件夹id
    public int isNormalSave;//用于标记是否正常缓存草稿
    public int isRtf;//用于标记是否是由接收其他应用分享的内容
    public String rtfContent;//内容转成rtf格式
    public String uuid;
    public String tempAttachment_str;//临时保存的文件的序列化
    public String noteContent;//笔记本信息戳
    public int isEdit;//判断是否是编辑笔记本
    public long createTime;//创建时间
    public long updateTime;//最后一次编辑时间
    public String Label_list;//以序列化json化
    public int topicSync;//是否云同步：0 否，1 是
    public int topicState;//发帖状态：0 待审核，1 已发布，2 已退回
    /**
     * This is the object form of the attachment, paired with tempAttachment_str. Whichever form
     * was set last is the one the getters trust; the other form is rebuilt from it on demand.
     */
    public Attachment tempAttachment;

    /**
     * Used by the platform when unparceling a TopicHistory, for example from an Intent extra.
     * newArray only allocates the array, and its slots stay null.
     */
    public static final Creator<TopicHistory> CREATOR = new Creator<TopicHistory>() {
        @Override
        public TopicHistory createFromParcel(Parcel parcel) {
            return new TopicHistory(parcel);
        }

        @Override
        public TopicHistory[] newArray(int i) {
            return new TopicHistory[i];
        }
    };

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    /**
     * getmFordId and getFordId both read mFordId. Likewise setmFordId and setFordId both write it,
     * so either pair can be used.
     */
    public String getmFordId() {
        return mFordId;
    }

    public void setmFordId(String mFordId) {
        this.mFordId = mFordId;
    }

    public String getRtfContent() {
        return rtfContent;
    }

    public void setRtfContent(String rtfContent) {
        this.rtfContent = rtfContent;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFordId() {
        return mFordId;
    }

    public void setFordId(String ford_id) {
        this.mFordId = ford_id;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getSelectImg() {
        return selectImg;
    }

    public void setSelectImg(String selectImg) {
        this.selectImg = selectImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Parses the string only when no object is cached and the string is non-empty. The result is
     * then cached, so a later direct write to tempAttachment_str is ignored until the object is
     * cleared. With both forms null, or the string empty, it returns null.
     */
    public Attachment getTempAttachment() {
        if (null == tempAttachment && !TextUtils.isEmpty(tempAttachment_str)) {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<Attachment>() {
            }.getType();
            // The instanceof test holds for any non-null Gson, so parsing goes through
            // NBSGsonInstrumentation.fromJson with the Attachment type token.
            tempAttachment = (Attachment) (!(gson instanceof Gson) ? gson.fromJson(tempAttachment_str, type)
                    : NBSGsonInstrumentation.fromJson(gson, tempAttachment_str, type));
        }
        return tempAttachment;
    }

    /**
     * Nulls the string so that the next getTempAttachment_str serializes this object instead of
     * returning stale JSON. Passing null clears both forms, and getTempAttachment then returns
     * null.
     */
    public void setTempAttachment(Attachment tempAttachment) {
        tempAttachment_str = null;
        this.tempAttachment = tempAttachment;
    }

    /**
     * While an object is present, this serializes it again on every call and overwrites the stored
     * string. A string set earlier is replaced by the object's JSON.
     */
    public String getTempAttachment_str() {
        if (null != tempAttachment) {
            Gson gson = GsonProvider.getGson();
            tempAttachment_str = !(gson instanceof Gson) ? gson.toJson(tempAttachment)
                    : NBSGsonInstrumentation.toJson(gson, tempAttachment);
        }
        return tempAttachment_str;
    }

    /**
     * Nulls the object so that the next getTempAttachment parses this string rather than returning
     * the previous attachment.
     */
    public void setTempAttachment_str(String tempAttachment_str) {
        this.tempAttachment = null;
        this.tempAttachment_str = tempAttachment_str;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getLabel_list() {
        return Label_list;
    }

    public void setLabel_list(String label_list) {
        Label_list = label_list;
    }

    public int getTopicSync() {
        return topicSync;
    }

    public void setTopicSync(int topicSync) {
        this.topicSync = topicSync;
    }

    public int getTopicState() {
        return topicState;
    }

    public void setTopicState(int topicState) {
        this.topicState = topicState;
    }

    /**
     * The write order differs from the field declaration order, and readFromParcel must follow
     * this order exactly. Adding a field means inserting a write here and the matching read at the
     * same position there.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uid);
        parcel.writeString(content);
        parcel.writeString(title);
        parcel.writeString(groupId);
        parcel.writeString(groupBBSId);
        parcel.writeString(selectImg);
        parcel.writeString(attachments);
        // Both attachment forms are written as they stand, with no reconciliation. An unparsed
        // string and a cached object therefore arrive on the other side just as they were. A null
        // object is written as a null marker and reads back as null.
        parcel.writeParcelable(tempAttachment, flags);
        parcel.writeString(tempAttachment_str);
        parcel.writeString(uuid);
        parcel.writeInt(isNormalSave);
        parcel.writeString(rtfContent);
        parcel.writeInt(isRtf);
        parcel.writeString(mFordId);
        parcel.writeString(tags);
        parcel.writeString(chapterId);
        parcel.writeString(describes);
        parcel.writeLong(createTime);
        parcel.writeLong(updateTime);
        parcel.writeString(noteContent);
        parcel.writeInt(isEdit);
        parcel.writeString(folder_uuid);
        parcel.writeString(Label_list);
        parcel.writeInt(topicSync);
        parcel.writeInt(topicState);
        parcel.writeString(content_imgs);
    }

    /**
     * Fills every field from the parcel via readFromParcel; CREATOR relies on this.
     */
    public TopicHistory(Parcel parcel) {
        readFromParcel(parcel);
    }

    public void readFromParcel(Parcel parcel) {
        uid = parcel.readString();
        content = parcel.readString();
        title = parcel.readString();
        groupId = parcel.readString();
        groupBBSId = parcel.readString();
        selectImg = parcel.readString();
        attachments = parcel.readString();
        // The Attachment class loader is passed so readParcelable can locate the nested
        // Parcelable's CREATOR.
        tempAttachment = parcel.readParcelable(Attachment.class.getClassLoader());
        tempAttachment_str = parcel.readString();
        uuid = parcel.readString();
        isNormalSave = parcel.readInt();
        rtfContent = parcel.readString();
        isRtf = parcel.readInt();
        mFordId = parcel.readString();
        tags = parcel.readString();
        chapterId = parcel.readString();
        describes = parcel.readString();
        createTime = parcel.readLong();
        updateTime = parcel.readLong();
        noteContent = parcel.readString();
        isEdit = parcel.readInt();
        folder_uuid = parcel.readString();
        Label_list = parcel.readString();
        topicSync = parcel.readInt();
        topicState = parcel.readInt();
        content_imgs = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves strings null and numbers zero, so topicSync, topicState, isEdit and the times all
     * start at 0.
     */
    public TopicHistory() {

    }
}
