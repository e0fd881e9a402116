package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice (sent, received or draft) as the notice server and the local notice tables hold it.
 */
public class NoticeInfo implements Parcelable {

    private int id;
    private int folderId;
    private int foldId;
    private int isread;
    private int sourceType;
    private String idCode;
    private String uu_id;
    private int readStatus;
    private int sendTag;
    private String content;
    private String title;
    private String imgStr;
    private ArrayList<Attachment> list_attachment;
    private String tag;
    private List<TopicImage> imgs;
    private String attachment;
    private int count_read;
    private int redDot;
    private String logo;
    private String rtf_content;
    private long insertTime;
    private String toNameStr;
    private int status;
    private String sourceUrl;
    private int isRtf;
    private String createrName;
    private int top;
    private String letterMode;
    private String createrPuid;
    private String replyStr;
    private int allowComments;
    private String receiverArrayStr;
    private String type_notice;
    private String issuingId;
    private ArrayList<NoticePersonnelInfo> receiverArray;
    private ExtendParam extendParam;
    private ArrayList<NoticeInfo> reply;
    private String extendParamStr;
    private String receiverStr;
    private String selPersonInfo;
    private String selPersonInfoCs;
    private String issuingArrayStr;
    private int foldTag;
    private int isProcess;
    private String toccStr;
    private int delete;
    private int count_all;
    private ArrayList<NoticePersonnelInfo> tocc;
    private int draft_type;
    private int isNormalSave;
    private String editorId;
    private String course_name;
    private boolean send_sign;
    private List<PraiseUser> praise_users;
    private int praise_count;
    private String names;
    private int send_status;
    private String shareUrl;
    private String remindInfo;
    private long updateTime;
    private ArrayList<String> toNames;
    private String issuingDeptId;
    private int allCount;
    private int unReadCount;
    private int isSync;
    private List<IssuingArray> issuingArray;
    private String updateText;
    private String toclazzs;
    private int personStatus;
    private long topTime;
    private String reqSendParams;
    private String toccName;

    public NoticeInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getFoldId() {
        return foldId;
    }

    public void setFoldId(int foldId) {
        this.foldId = foldId;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getUu_id() {
        return uu_id;
    }

    public void setUu_id(String uu_id) {
        this.uu_id = uu_id;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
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

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public ArrayList<Attachment> getList_attachment() {
        return list_attachment;
    }

    public void setList_attachment(ArrayList<Attachment> list_attachment) {
        this.list_attachment = list_attachment;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getRedDot() {
        return redDot;
    }

    public void setRedDot(int redDot) {
        this.redDot = redDot;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getToNameStr() {
        return toNameStr;
    }

    public void setToNameStr(String toNameStr) {
        this.toNameStr = toNameStr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getLetterMode() {
        return letterMode;
    }

    public void setLetterMode(String letterMode) {
        this.letterMode = letterMode;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getReplyStr() {
        return replyStr;
    }

    public void setReplyStr(String replyStr) {
        this.replyStr = replyStr;
    }

    public int getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(int allowComments) {
        this.allowComments = allowComments;
    }

    public String getReceiverArrayStr() {
        return receiverArrayStr;
    }

    public void setReceiverArrayStr(String receiverArrayStr) {
        this.receiverArrayStr = receiverArrayStr;
    }

    public String getType_notice() {
        return type_notice;
    }

    public void setType_notice(String type_notice) {
        this.type_notice = type_notice;
    }

    public String getIssuingId() {
        return issuingId;
    }

    public void setIssuingId(String issuingId) {
        this.issuingId = issuingId;
    }

    public ArrayList<NoticePersonnelInfo> getReceiverArray() {
        return receiverArray;
    }

    public void setReceiverArray(ArrayList<NoticePersonnelInfo> receiverArray) {
        this.receiverArray = receiverArray;
    }

    public ExtendParam getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(ExtendParam extendParam) {
        this.extendParam = extendParam;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    public void setReply(ArrayList<NoticeInfo> reply) {
        this.reply = reply;
    }

    public String getExtendParamStr() {
        return extendParamStr;
    }

    public void setExtendParamStr(String extendParamStr) {
        this.extendParamStr = extendParamStr;
    }

    public String getReceiverStr() {
        return receiverStr;
    }

    public void setReceiverStr(String receiverStr) {
        this.receiverStr = receiverStr;
    }

    public String getSelPersonInfo() {
        return selPersonInfo;
    }

    public void setSelPersonInfo(String selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }

    public String getSelPersonInfoCs() {
        return selPersonInfoCs;
    }

    public void setSelPersonInfoCs(String selPersonInfoCs) {
        this.selPersonInfoCs = selPersonInfoCs;
    }

    public String getIssuingArrayStr() {
        return issuingArrayStr;
    }

    public void setIssuingArrayStr(String issuingArrayStr) {
        this.issuingArrayStr = issuingArrayStr;
    }

    public int getFoldTag() {
        return foldTag;
    }

    public void setFoldTag(int foldTag) {
        this.foldTag = foldTag;
    }

    public int getIsProcess() {
        return isProcess;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public String getToccStr() {
        return toccStr;
    }

    public void setToccStr(String toccStr) {
        this.toccStr = toccStr;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public ArrayList<NoticePersonnelInfo> getTocc() {
        return tocc;
    }

    public void setTocc(ArrayList<NoticePersonnelInfo> tocc) {
        this.tocc = tocc;
    }

    public int getDraft_type() {
        return draft_type;
    }

    public void setDraft_type(int draft_type) {
        this.draft_type = draft_type;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public boolean getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(boolean send_sign) {
        this.send_sign = send_sign;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public int getSend_status() {
        return send_status;
    }

    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getRemindInfo() {
        return remindInfo;
    }

    public void setRemindInfo(String remindInfo) {
        this.remindInfo = remindInfo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ArrayList<String> getToNames() {
        return toNames;
    }

    public void setToNames(ArrayList<String> toNames) {
        this.toNames = toNames;
    }

    public String getIssuingDeptId() {
        return issuingDeptId;
    }

    public void setIssuingDeptId(String issuingDeptId) {
        this.issuingDeptId = issuingDeptId;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public List<IssuingArray> getIssuingArray() {
        return issuingArray;
    }

    public void setIssuingArray(List<IssuingArray> issuingArray) {
        this.issuingArray = issuingArray;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getToclazzs() {
        return toclazzs;
    }

    public void setToclazzs(String toclazzs) {
        this.toclazzs = toclazzs;
    }

    public int getPersonStatus() {
        return personStatus;
    }

    public void setPersonStatus(int personStatus) {
        this.personStatus = personStatus;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getReqSendParams() {
        return reqSendParams;
    }

    public void setReqSendParams(String reqSendParams) {
        this.reqSendParams = reqSendParams;
    }

    public String getToccName() {
        return toccName;
    }

    public void setToccName(String toccName) {
        this.toccName = toccName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.folderId);
        dest.writeInt(this.foldId);
        dest.writeInt(this.isread);
        dest.writeInt(this.sourceType);
        dest.writeString(this.idCode);
        dest.writeString(this.uu_id);
        dest.writeInt(this.readStatus);
        dest.writeInt(this.sendTag);
        dest.writeString(this.content);
        dest.writeString(this.title);
        dest.writeString(this.imgStr);
        dest.writeTypedList(this.list_attachment);
        dest.writeString(this.tag);
        dest.writeTypedList(this.imgs);
        dest.writeString(this.attachment);
        dest.writeInt(this.count_read);
        dest.writeInt(this.redDot);
        dest.writeString(this.logo);
        dest.writeString(this.rtf_content);
        dest.writeLong(this.insertTime);
        dest.writeString(this.toNameStr);
        dest.writeInt(this.status);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.isRtf);
        dest.writeString(this.createrName);
        dest.writeInt(this.top);
        dest.writeString(this.letterMode);
        dest.writeString(this.createrPuid);
        dest.writeString(this.replyStr);
        dest.writeInt(this.allowComments);
        dest.writeString(this.receiverArrayStr);
        dest.writeString(this.type_notice);
        dest.writeString(this.issuingId);
        dest.writeTypedList(this.receiverArray);
        dest.writeParcelable(this.extendParam, flags);
        dest.writeTypedList(this.reply);
        dest.writeString(this.extendParamStr);
        dest.writeString(this.receiverStr);
        dest.writeString(this.selPersonInfo);
        dest.writeString(this.selPersonInfoCs);
        dest.writeString(this.issuingArrayStr);
        dest.writeInt(this.foldTag);
        dest.writeInt(this.isProcess);
        dest.writeString(this.toccStr);
        dest.writeInt(this.delete);
        dest.writeInt(this.count_all);
        dest.writeTypedList(this.tocc);
        dest.writeInt(this.draft_type);
        dest.writeInt(this.isNormalSave);
        dest.writeString(this.editorId);
        dest.writeString(this.course_name);
        dest.writeByte(this.send_sign ? (byte) 1 : (byte) 0);
        dest.writeList(this.praise_users);
        dest.writeInt(this.praise_count);
        dest.writeString(this.names);
        dest.writeInt(this.send_status);
        dest.writeString(this.shareUrl);
        dest.writeString(this.remindInfo);
        dest.writeLong(this.updateTime);
        dest.writeStringList(this.toNames);
        dest.writeString(this.issuingDeptId);
        dest.writeInt(this.allCount);
        dest.writeInt(this.unReadCount);
        dest.writeInt(this.isSync);
        dest.writeList(this.issuingArray);
        dest.writeString(this.updateText);
        dest.writeString(this.toclazzs);
        dest.writeInt(this.personStatus);
        dest.writeLong(this.topTime);
        dest.writeString(this.reqSendParams);
        dest.writeString(this.toccName);
    }

    protected NoticeInfo(Parcel in) {
        this.id = in.readInt();
        this.folderId = in.readInt();
        this.foldId = in.readInt();
        this.isread = in.readInt();
        this.sourceType = in.readInt();
        this.idCode = in.readString();
        this.uu_id = in.readString();
        this.readStatus = in.readInt();
        this.sendTag = in.readInt();
        this.content = in.readString();
        this.title = in.readString();
        this.imgStr = in.readString();
        this.list_attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.tag = in.readString();
        this.imgs = in.createTypedArrayList(TopicImage.CREATOR);
        this.attachment = in.readString();
        this.count_read = in.readInt();
        this.redDot = in.readInt();
        this.logo = in.readString();
        this.rtf_content = in.readString();
        this.insertTime = in.readLong();
        this.toNameStr = in.readString();
        this.status = in.readInt();
        this.sourceUrl = in.readString();
        this.isRtf = in.readInt();
        this.createrName = in.readString();
        this.top = in.readInt();
        this.letterMode = in.readString();
        this.createrPuid = in.readString();
        this.replyStr = in.readString();
        this.allowComments = in.readInt();
        this.receiverArrayStr = in.readString();
        this.type_notice = in.readString();
        this.issuingId = in.readString();
        this.receiverArray = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.extendParam = in.readParcelable(ExtendParam.class.getClassLoader());
        this.reply = in.createTypedArrayList(NoticeInfo.CREATOR);
        this.extendParamStr = in.readString();
        this.receiverStr = in.readString();
        this.selPersonInfo = in.readString();
        this.selPersonInfoCs = in.readString();
        this.issuingArrayStr = in.readString();
        this.foldTag = in.readInt();
        this.isProcess = in.readInt();
        this.toccStr = in.readString();
        this.delete = in.readInt();
        this.count_all = in.readInt();
        this.tocc = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
        this.draft_type = in.readInt();
        this.isNormalSave = in.readInt();
        this.editorId = in.readString();
        this.course_name = in.readString();
        this.send_sign = in.readByte() != 0;
        this.praise_users = in.readArrayList(NoticeInfo.class.getClassLoader());
        this.praise_count = in.readInt();
        this.names = in.readString();
        this.send_status = in.readInt();
        this.shareUrl = in.readString();
        this.remindInfo = in.readString();
        this.updateTime = in.readLong();
        this.toNames = in.createStringArrayList();
        this.issuingDeptId = in.readString();
        this.allCount = in.readInt();
        this.unReadCount = in.readInt();
        this.isSync = in.readInt();
        this.issuingArray = in.readArrayList(NoticeInfo.class.getClassLoader());
        this.updateText = in.readString();
        this.toclazzs = in.readString();
        this.personStatus = in.readInt();
        this.topTime = in.readLong();
        this.reqSendParams = in.readString();
        this.toccName = in.readString();
    }

    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel source) {
            return new NoticeInfo(source);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };
}
