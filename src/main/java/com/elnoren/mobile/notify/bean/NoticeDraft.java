package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.ArrayList;

/**
 * A notice draft as stored on the server, read by the draft sync and turned into a local NoticeInfo.
 */
public class NoticeDraft {
    public String uuid;            //草稿唯一ID
    public int noticeId;            //已发通知ID
    public String noticeIdCode;
    public String puid;            //创建者puid
    public String logo;
    public String title;
    public String content;
    public String content_imgs;            //正文图片JSON
    public String attachment;            //附件JSON
    public int sourceType;
    public String tag;
    public ArrayList<NoticeInfo> reply;            //回复
    public String toreceiver;            //接收人JSON
    public String tocc;            //抄送人JSON
    public int isRtf;            //是否富文本
    public String rtf_content;
    public String noticeDraftParamVo;            //草稿参数JSON
    public long updateTime;            //更新时间
    public int deleted;            //1表示服务器上已删除

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeIdCode() {
        return noticeIdCode;
    }

    public void setNoticeIdCode(String noticeIdCode) {
        this.noticeIdCode = noticeIdCode;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    public void setReply(ArrayList<NoticeInfo> reply) {
        this.reply = reply;
    }

    public String getToreceiver() {
        return toreceiver;
    }

    public void setToreceiver(String toreceiver) {
        this.toreceiver = toreceiver;
    }

    public String getTocc() {
        return tocc;
    }

    public void setTocc(String tocc) {
        this.tocc = tocc;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    public String getNoticeDraftParamVo() {
        return noticeDraftParamVo;
    }

    public void setNoticeDraftParamVo(String noticeDraftParamVo) {
        this.noticeDraftParamVo = noticeDraftParamVo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
