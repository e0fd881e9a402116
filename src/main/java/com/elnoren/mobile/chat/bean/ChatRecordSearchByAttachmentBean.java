package com.elnoren.mobile.chat.bean;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * One chat record found by its attachment: sender name (and contact, when known), time and the
 * attachment.
 */
public class ChatRecordSearchByAttachmentBean {
    private String name;
    private ContactPersonInfo userInfo;
    private long time;
    private Attachment attachment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ContactPersonInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ContactPersonInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
