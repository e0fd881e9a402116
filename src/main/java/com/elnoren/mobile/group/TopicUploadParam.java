package com.elnoren.mobile.group;

/**
 * The form of a topic to upload: title, content, the uploader's uid, a uuid that keeps a retried
 * upload from posting twice, and the attachments as a JSON list.
 */
public class TopicUploadParam {

    private String title;
    private String content;
    private String uuid;
    private String uid;
    private String attachment;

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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
